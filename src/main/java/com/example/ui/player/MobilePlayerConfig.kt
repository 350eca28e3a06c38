package com.example.ui.player

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager

/**
 * What the device is, for the prefetch rules: a TV (leanback) gets the TV request headers, and a
 * low-RAM device skips the costly prefetches.
 */
internal object MobilePlayerConfig {
    val isTvOptimized: Boolean
        get() = RustBoxPlayerManager.applicationContext?.packageManager?.hasSystemFeature(PackageManager.FEATURE_LEANBACK) == true

    val isConstrainedDevice: Boolean
        get() = (RustBoxPlayerManager.applicationContext?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.isLowRamDevice == true
}
