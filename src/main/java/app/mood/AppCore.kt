package app.mood

import android.app.ActivityManager
import com.daldedex.love.R
import com.daldedex.main.AdEventReporter
import com.daldedex.main.CustomApplication
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/**
 * The interstitial gate before throw, fish, exit and opening a bubble: an interstitial (ad slot 2)
 * shows when the config and AdStateTracker allow it and one has loaded.
 */
class AppCore private constructor() {
    private var interstitial: InterstitialAd? = null
    private var afterClose: (() -> Unit)? = null

    /** Shows the loaded interstitial when the config and the tracker allow it; says whether it did. */
    fun showInterstitial(): Boolean {
        val ad = interstitial ?: return false
        val config = CustomApplication.instance.config
        if (config.showAd != 1 || config.cleanUser == 1 || !AdStateTracker.canShow(SLOT) || !ad.isLoaded) return false
        ad.show()
        return true
    }

    /** Loads the next interstitial, unless one is loading, loaded or showing. */
    fun loadInterstitial() {
        if (interstitial != null) return
        val ad = InterstitialAd(CustomApplication.instance)
        ad.adUnitId = CustomApplication.instance.getString(R.string.id_interstitial)
        ad.adListener = object : AdListener() {
            override fun onAdLoaded() {
                AdStateTracker.recordLoad(SLOT)
                AdEventReporter.report(ad.adUnitId, FORMAT, type = 0)
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                interstitial = null
                AdEventReporter.report(ad.adUnitId, FORMAT, errorCode = errorCode)
            }

            override fun onAdOpened() {
                AdStateTracker.recordOpen(SLOT)
                AdEventReporter.report(ad.adUnitId, FORMAT, type = 1)
            }

            override fun onAdClosed() {
                interstitial = null
                val action = afterClose
                afterClose = null
                action?.invoke()
            }
        }
        interstitial = ad
        ad.loadAd(AdRequest.Builder().build())
    }

    /** Runs the action once the interstitial has closed, or at once when none shows. */
    fun runAfterInterstitial(action: () -> Unit) {
        if (showInterstitial()) afterClose = action else action()
    }

    /** Whether the app is in the foreground. */
    fun isForeground(): Boolean {
        val info = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(info)
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }

    companion object {
        private const val SLOT = 2
        private const val FORMAT = "interstitial"

        val instance by lazy { AppCore() }
    }
}
