/*
 * Robolectric tests of ad gating, each against its own mood server: the banner's daily open limit,
 * the config switch, the day rollover in AdStateTracker and the interstitial before throw.
 */
package com.daldedex.main

import android.view.View
import android.widget.LinearLayout
import app.mood.AdStateTracker
import com.daldedex.love.R
import com.daldedex.view.AdLinearLayout
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

class AdsTest : AppTest() {

    /**
     * MessageActivity's adBanner layout, paired with the AdView found as the first child of its
     * first child, or null when none is there.
     */
    private fun banner(): Pair<LinearLayout, AdView?> {
        val activity = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        idle()
        val layout = activity.findViewById<LinearLayout>(R.id.adBanner)!!
        val inner = layout.getChildAt(0) as? LinearLayout
        return layout to inner?.getChildAt(0) as? AdView
    }

    @Test
    fun bannerOpenedUpToItsLimitIsGoneForTheDayAndReported() {
        val (layout, ad) = banner()
        (layout as AdLinearLayout).showBanner("ca-app-pub-0000000000000000/0000000012")
        assertEquals(View.VISIBLE, layout.visibility)
        // Slot 1's limit is 3: the layout is still shown before each click, and the test expects
        // every click to count as one open.
        repeat(3) {
            assertEquals(View.VISIBLE, layout.visibility)
            ad!!.performClick()
        }
        assertEquals(View.GONE, layout.visibility)
        // A fresh MessageActivity hides it too, since the count lives in the adState preferences.
        assertEquals(View.GONE, banner().first.visibility)
        waitFor { server.reports().count { it.contains("format=banner&type=1") } == 3 }
        assertTrue(server.reports().any { it.contains("format=banner&type=0") })
    }

    @Test
    fun bannerIsGoneWhenTheConfigForbidsIt() {
        CustomApplication.instance.config.cleanUser = 1
        val (layout, ad) = banner()
        assertEquals(View.GONE, layout.visibility)
        assertEquals(null, ad)
    }

    @Test
    fun newDayClearsTheCounts() {
        // Three opens reach slot 1's limit of 3; a stored day that differs from today then makes
        // start clear the counts.
        repeat(3) { AdStateTracker.recordOpen(1) }
        assertFalse(AdStateTracker.canShow(1))
        RuntimeEnvironment.getApplication().getSharedPreferences("adState", 0).edit().putString("day", "19700101").apply()
        AdStateTracker.start()
        assertTrue(AdStateTracker.canShow(1))
    }

    @Test
    fun throwRunsWithAndWithoutAnInterstitial() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        activity.findViewById<View>(R.id.ivThrow).performClick()
        // No dialog right after the click; it appears only once the main looper idles, and an
        // interstitial open is reported to the server.
        assertEquals(null, ShadowDialog.getLatestDialog())
        idle()
        assertNotNull(ShadowDialog.getLatestDialog())
        waitFor { server.reports().any { it.contains("format=interstitial&type=1") } }

        ShadowDialog.getLatestDialog()!!.dismiss()
        ShadowDialog.reset()
        // With showAd 0, showInterstitial refuses, so runAfterInterstitial runs the throw at once
        // and the dialog shows without idling; the sleep clears the 500 ms click guard.
        CustomApplication.instance.config.showAd = 0
        Thread.sleep(520)
        activity.findViewById<View>(R.id.ivThrow).performClick()
        assertNotNull(ShadowDialog.getLatestDialog())
    }
}
