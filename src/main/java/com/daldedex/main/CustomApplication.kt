/*
 * Sets up the process-wide state when the app starts. It reads the user id and saved language from
 * the "appData" preferences, then initialises settings and ads and starts AdStateTracker. It also
 * publishes itself and the language through the companion object for other classes to read.
 */
package com.daldedex.main

import android.app.Application
import android.content.Context
import android.os.Build
import com.google.android.gms.ads.MobileAds
import app.mood.AdStateTracker
import app.mood.AppSettings
import app.mood.LocaleHelper
import app.mood.entity.AppConfig
import java.util.Locale

class CustomApplication : Application() {

    // android-all's ContextWrapper holds a hidden getUserId(); this getter keeps clear of it
    @get:JvmName("getAppUserId")
    var userId = 0
    val appChannel = "six"
    val versionName = "1.0.5"
    var config = AppConfig()

    override fun onCreate() {
        super.onCreate()
        // Set first so that code run by the initialisers below can already reach instance.
        instance = this
        val data = getSharedPreferences("appData", Context.MODE_PRIVATE)
        userId = data.getInt("userId", 0)
        AppSettings.initialize(this)
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")
        language = data.getString("language", "")!!
        // Below Android N the saved locale is applied here; from N on, MessageActivity wraps its
        // own base context instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (language.isNotEmpty()) {
                LocaleHelper.applyLocale(
                    Locale(language),
                    this
                )
            }
        }
        // Falls back to the device language, so language is never empty once onCreate returns.
        if (language.isEmpty()) {
            language = Locale.getDefault().language
        }

        AdStateTracker.start()


    }

    companion object {
        var restartFlag = false
        lateinit var instance: CustomApplication
        lateinit var language: String
    }
}
