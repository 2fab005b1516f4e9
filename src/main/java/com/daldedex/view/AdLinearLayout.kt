/*
 * Shows an adaptive banner ad in this layout when the app config and AdStateTracker allow it, and
 * hides the layout otherwise. showBanner checks the flags, creates an AdView, attaches it to the
 * inflated container, sizes it and loads it with a BannerAdListener. That listener reports load,
 * failure and open events, and may tear the ad down after an open.
 */
package com.daldedex.view

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.daldedex.love.R
import com.daldedex.main.AdEventReporter
import com.daldedex.main.CustomApplication
import app.mood.AdStateTracker
import app.mood.AppLog

/**
 * 全局展示Banner广告的线性布局
 */
@Suppress("DEPRECATION")
class AdLinearLayout : LinearLayout {

    private val logTag = AdLinearLayout::class.java.simpleName

    /**
     * Inflated without a parent in each constructor; it becomes a child of this layout only when
     * the first ad is attached.
     */
    private lateinit var adBanner: LinearLayout

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        CustomApplication.instance.config
        adBanner = inflate(context, R.layout.layout_banner, null) as LinearLayout
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        CustomApplication.instance.config
        adBanner = inflate(context, R.layout.layout_banner, null) as LinearLayout
    }

    constructor(context: Context?) : super(context) {
        CustomApplication.instance.config
        adBanner = inflate(context, R.layout.layout_banner, null) as LinearLayout
    }

    /**
     * Inner so that visibility in onAdOpened refers to the enclosing layout, which hides the whole
     * banner and not just the AdView.
     */
    inner class BannerAdListener(
        private val adView: AdView
    ) : AdListener() {
        override fun onAdFailedToLoad(errorCode: Int) {
            super.onAdFailedToLoad(errorCode)
            AppLog.e(logTag, "广告请求成功，但由于缺少广告资源而没有返回广告 ---->$errorCode")
            AdEventReporter.report(adView.adUnitId, "banner", errorCode = errorCode)
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            AdStateTracker.recordLoad(1)
            AdEventReporter.report(adView.adUnitId, "banner", type = 0)
        }

        override fun onAdOpened() {
            super.onAdOpened()
            AdStateTracker.recordOpen(1)
            // The open has just been recorded, so this check already counts it; once the tracker
            // no longer allows banners the ad is destroyed and the layout set to GONE.
            if (!AdStateTracker.canShow(1)) {
                adView.destroy()
                visibility = View.GONE
            }
            AdEventReporter.report(adView.adUnitId, "banner", type = 1)
        }
    }

    /**
     * 加载广告数据
     */
    private fun loadBanner(adView: AdView) {
        adView.adListener = BannerAdListener(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    /**
     * 获取广告的尺寸
     */
    private val adSize: AdSize
        get() {
            val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            // Before the container has been laid out its width is 0, so the screen width is used.
            // Example: a 1080 px screen at density 3 gives an ad width of 360 dp.
            var adWidthPixels = adBanner.width.toFloat()
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
        }

    /**
     * 设定广告的id
     */
    fun showBanner(adId: String) {
        // All four conditions must hold, or the whole layout is set to GONE. Each passing call
        // creates a new AdView and adds it next to any added earlier.
        if (CustomApplication.instance.config.showAd == 1 && CustomApplication.instance.config.adBanner == 1 && AdStateTracker.canShow(
                1
            ) && CustomApplication.instance.config.cleanUser != 1
        ) {
            val adView = AdView(context)
            //设置广告的id
            adView.adUnitId = adId
            // Attached before adSize is read, so the size is taken from the container's width at
            // this moment, or from the screen width while that width is still 0.
            attachAdView(adView)
            adView.adSize = adSize
            //加载广告数据
            loadBanner(adView)
        } else {
            visibility = View.GONE
        }
    }

    /**
     * 设置广告View
     */
    private fun attachAdView(adView: AdView) {
        adBanner.addView(adView)
        // A second showBanner finds the container already in this layout.
        if (adBanner.parent == null) addView(adBanner)
        adBanner.visibility = View.VISIBLE
        visibility = View.VISIBLE
    }
}
