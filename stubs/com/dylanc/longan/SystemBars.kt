// Stand-in for Longan (com.dylanc.longan, Kotlin utilities), which no registry here serves:
// whether the status bar shows dark icons for a light background.
package com.dylanc.longan

import android.app.Activity
import androidx.core.view.WindowCompat

var Activity.isLightStatusBar: Boolean
    get() = WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars
    set(value) {
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = value
    }
