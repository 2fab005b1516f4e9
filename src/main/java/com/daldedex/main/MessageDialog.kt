/*
 * Shows a non-cancelable dialog over fishing_msg_layout whose etMsg field serves as both message
 * display and input: setMessage writes into it and inputText reads it back. The button and text
 * helpers look views up by id, so show() must already have run onCreate and set the content view.
 */
package com.daldedex.main

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.daldedex.love.R

class MessageDialog : AlertDialog {

    constructor(context: Context) : super(context, R.style.NoBackGroundDialog)

    /**
     * 放弃按钮事件
     */
    fun setOnLoseClickListener(func: () -> Unit) {
        // The listener only calls func; nothing here dismisses the dialog, so func must do that
        // when needed.
        findViewById<Button>(R.id.btnLose)!!
            .setOnClickListener({
                func()
            })
    }

    /**
     * 保存按钮事件
     */
    fun setOnSaveClickListener(func: () -> Unit) {
        findViewById<Button>(R.id.btnSave)!!
            .setOnClickListener({
                func()
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 允许对话框中的输入框弹出软键盘
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        setContentView(R.layout.fishing_msg_layout)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    /**
     * 设置消息
     */
    fun setMessage(message: String) {
        findViewById<TextView>(R.id.etMsg)!!.text = message
    }

    /**
     * 输入的文字
     */
    val inputText: String
        get() = findViewById<EditText>(R.id.etMsg)!!.text.toString()
}
