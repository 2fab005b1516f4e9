/*
 * Lets the user pick English or Chinese and hands the choice back to the rest of the app.
 */
package com.daldedex.main

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.mood.LocaleHelper
import com.daldedex.love.R
import java.util.Locale

/**
 * The app's language: the choice is stored as `language` in `appData`, and MainActivity recreates
 * in it when it comes back.
 */
class SettingActivity : AppCompatActivity() {
    /**
     * Wrapped in the current language, so this screen itself shows in it.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase, Locale(CustomApplication.language)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        findViewById<TextView>(R.id.tvEnglish).setOnClickListener { chooseLanguage("en") }
        findViewById<TextView>(R.id.tvChinese).setOnClickListener { chooseLanguage("zh") }
    }

    /**
     * Stores the code, updates the in-memory language so screens built next use it, raises
     * restartFlag and closes; this open screen keeps its old language.
     */
    private fun chooseLanguage(language: String) {
        getSharedPreferences("appData", Context.MODE_PRIVATE).edit().putString("language", language).apply()
        CustomApplication.language = language
        CustomApplication.restartFlag = true
        finish()
    }
}
