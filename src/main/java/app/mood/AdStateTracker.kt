package app.mood

import android.content.Context
import com.daldedex.main.CustomApplication
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The day's loads and opens of each ad slot (1 the banner, 2 the interstitial), kept in the
 * `adState` preferences. A slot may show until the day's opens reach its limit.
 */
object AdStateTracker {
    private val openLimits = intArrayOf(0, 3, 5)

    private val prefs
        get() = CustomApplication.instance.getSharedPreferences("adState", Context.MODE_PRIVATE)

    /** Begins the day: the counts of an earlier day are dropped. */
    fun start() {
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        if (prefs.getString("day", "") != today) prefs.edit().clear().putString("day", today).apply()
    }

    fun recordLoad(slot: Int) = add("load$slot")

    fun recordOpen(slot: Int) = add("open$slot")

    fun canShow(slot: Int) = prefs.getInt("open$slot", 0) < openLimits[slot]

    private fun add(key: String) {
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply()
    }
}
