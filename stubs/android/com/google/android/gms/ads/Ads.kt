/*
 * Stand-in for the ad service's SDK (com.google.android.gms.ads, not served here), so that the
 * app's ad code runs: no network and no real ads. A banner is a plain "Ad" view that loads at once
 * and opens when tapped; an interstitial loads at once and, when shown, opens and then closes.
 */
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView

private val mainHandler = Handler(Looper.getMainLooper())

object MobileAds {
    var appId: String? = null
        private set

    fun initialize(context: Context, appId: String) {
        this.appId = appId
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, 50)
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdOpened() {}
    open fun onAdClosed() {}
}

class AdView(context: Context) : TextView(context) {
    var adUnitId = ""
    var adSize: AdSize? = null
    var adListener: AdListener? = null

    init {
        text = "Ad"
        gravity = Gravity.CENTER
        minHeight = (50 * resources.displayMetrics.density).toInt()
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.rgb(255, 224, 130))
        setOnClickListener { adListener?.onAdOpened() }
    }

    fun loadAd(request: AdRequest) {
        mainHandler.post { adListener?.onAdLoaded() }
    }

    fun destroy() {
        adListener = null
        setOnClickListener(null)
    }
}

class InterstitialAd(context: Context) {
    var adUnitId = ""
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        mainHandler.post {
            isLoaded = true
            adListener?.onAdLoaded()
        }
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        adListener?.onAdOpened()
        mainHandler.post { adListener?.onAdClosed() }
    }
}
