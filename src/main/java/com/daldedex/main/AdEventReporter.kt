package com.daldedex.main

import app.mood.AppLog
import java.net.URLEncoder

/**
 * Sends each ad event to the mood server: type 0 loaded, 1 opened, 2 failed to load (errorCode).
 */
object AdEventReporter {
    fun report(adId: String, format: String, type: Int = 2, errorCode: Int = 0) {
        val body = "adId=${URLEncoder.encode(adId, "UTF-8")}&format=$format&type=$type&errorCode=$errorCode"
        MessageService.request("/reports", body) { _, success ->
            if (!success) AppLog.e("AdEventReporter", "not reported: $body")
        }
    }
}
