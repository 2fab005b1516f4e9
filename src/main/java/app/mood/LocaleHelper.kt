package app.mood

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Puts the app's chosen language on a context.
 */
object LocaleHelper {
    /**
     * Below API 24: changes the resources of the given context itself.
     */
    @Suppress("DEPRECATION")
    fun applyLocale(locale: Locale, context: Context) {
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
    }

    /**
     * From API 24: a context whose resources answer in the locale.
     */
    fun wrapContext(context: Context, locale: Locale): Context {
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}
