package com.example.settings

import android.content.Context

/** The app settings kept on the device. */
class SettingsManager private constructor(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("rustbox_settings", Context.MODE_PRIVATE)

    /** Whether stream headers may be cached ahead of playback; on unless turned off. */
    fun getAutoCacheEnabled(): Boolean = prefs.getBoolean("auto_cache_enabled", true)

    companion object {
        fun init(context: Context) = SettingsManager(context)
    }
}
