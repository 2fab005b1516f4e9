/*
 * Checks that a language chosen in the settings reaches a main screen that is already open, is
 * stored as language in the appData preferences, and returns when the application is created
 * again. The first back press shows a toast whose text tells which language is in force.
 */
package com.daldedex.main

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SettingActivityTest : AppTest() {

    /** Opens the settings over the main screen, chooses a language and goes back. */
    private fun choose(main: ActivityController<MainActivity>, languageView: Int) {
        // The main screen is stopped under the settings, then brought back through restart, start
        // and resume with idling in between, as on a real return.
        main.pause().stop()
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<View>(languageView).performClick()
        assertTrue(setting.isFinishing)
        main.restart().start()
        idle()
        main.resume()
        idle()
    }

    private fun backToast(activity: MainActivity): String {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun chosenLanguageShowsOnTheMainScreenAndAfterRestart() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        assertEquals("Press back again to exit", backToast(main.get()))

        choose(main, com.daldedex.love.R.id.tvChinese)
        assertEquals("zh", RuntimeEnvironment.getApplication().getSharedPreferences("appData", Context.MODE_PRIVATE).getString("language", ""))
        assertEquals("再按一次返回键退出", backToast(main.get()))
        // A second back press brings up a dialog, whose title must also be in Chinese.
        backToast(main.get())
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("提示", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        dialog.dismiss()

        // Clearing the held language and running onCreate again acts as a new process, so the
        // choice must come back from the preferences.
        CustomApplication.language = ""
        CustomApplication.instance.onCreate()
        val restarted = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        assertEquals("再按一次返回键退出", backToast(restarted.get()))

        choose(restarted, com.daldedex.love.R.id.tvEnglish)
        assertEquals("Press back again to exit", backToast(restarted.get()))
    }
}
