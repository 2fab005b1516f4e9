/*
 * Screen of the personal list, shown in the app's chosen language.
 */
package com.daldedex.main

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.mood.LocaleHelper
import com.daldedex.love.R
import java.util.Locale

/**
 * The personal list: the saved moods, shown by the layout's MoodListFragment.
 */
class PersonalActivity : AppCompatActivity() {
    /**
     * The base context is wrapped before anything reads resources, so the layout's strings come in
     * CustomApplication.language.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase, Locale(CustomApplication.language)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal)
    }
}
