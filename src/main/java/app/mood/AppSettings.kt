package app.mood

import android.content.Context

/**
 * The screen's size and density, read once when the application starts.
 */
object AppSettings {
    private var density = 1f
    private var screenWidth = 0
    private var screenHeight = 0

    fun initialize(context: Context) {
        val metrics = context.resources.displayMetrics
        density = metrics.density
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
    }

    fun dp2px(dp: Float): Int = (dp * density + 0.5f).toInt()

    fun getScreenWidth() = screenWidth

    fun getScreenHeight() = screenHeight

    /**
     * The board's slots are laid out for a 16:9 screen; a taller one moves the board down.
     */
    fun shouldAdjustLayout() = screenHeight * 9 > screenWidth * 16
}
