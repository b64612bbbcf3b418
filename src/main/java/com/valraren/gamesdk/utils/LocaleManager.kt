/*
 * Applies the default locale's language to a context's resources, dropping any country or variant.
 */
package com.valraren.gamesdk.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * The language the SDK shows. Nothing chooses another one, so it is the device's.
 */
object LocaleManager {
    fun getLanguage(context: Context): String = Locale.getDefault().language

    /**
     * Applies the language to the context's resources and returns a context configured with it.
     */
    fun setLocale(context: Context): Context {
        // Works on a copy of the configuration, so the context's own object changes only through
        // updateConfiguration.
        val config = Configuration(context.resources.configuration)
        // The locale is built from the language code alone, so a device set to en-GB gives plain
        // en.
        config.setLocale(Locale(getLanguage(context)))
        @Suppress("DEPRECATION")
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
        return context.createConfigurationContext(config)
    }
}
