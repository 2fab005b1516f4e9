/*
 * Shows one mood's text in a dialog 95% of the screen wide, with a tool button and a cancel button
 * whose labels and click actions the caller supplies. Each setter finds its view in the layout set
 * in onCreate, so callers must call show() first.
 */
package com.daldedex.main

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import app.mood.AppSettings
import com.daldedex.love.R

class MoodTextDialog(mContext: Context): AlertDialog(mContext, R.style.NoBackGroundDialog) {

    /**
     * Runs the given action on click; the click itself does not dismiss the dialog, so the action
     * has to.
     */
    class CancelClickListener(
        private val action: () -> Unit
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            action()
        }
    }
    class ToolClickListener(
        private val action: () -> Unit
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            action()
        }
    }

    fun setCancelAction(cancelAction: () -> Unit) {
        findViewById<Button>(R.id.btnCancel).setOnClickListener(CancelClickListener(cancelAction))
    }

    fun setToolAction(toolAction: () -> Unit) {
        findViewById<Button>(R.id.btnTool).setOnClickListener(ToolClickListener(toolAction))
    }

    fun setToolText(toolText: String) {
        findViewById<Button>(R.id.btnTool).text = toolText
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.attributes.apply {
            // For example, a screen width of 1080 gives 1026, and toInt() drops any fraction.
            width = (AppSettings.getScreenWidth() * 0.95).toInt()
        }
        // Allows the soft keyboard to work with this dialog
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        setContentView(R.layout.mood_text_list_layout)
        // A touch outside cancels the dialog without running either button's action.
        setCanceledOnTouchOutside(true)
    }

    fun setCancelText(cancelText: String) {
        findViewById<Button>(R.id.btnCancel).text = cancelText
    }

    fun setMoodText(moodText: String) {
        findViewById<TextView>(R.id.tvMoodText).text = moodText
    }

    fun getMoodText(): String {
        return findViewById<TextView>(R.id.tvMoodText).text.toString()
    }
}
