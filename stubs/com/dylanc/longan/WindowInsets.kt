// Stand-in for Longan (com.dylanc.longan, Kotlin utilities), which no registry here serves:
// a view's window insets and the controller of its window's insets (keyboard, system bars).
package com.dylanc.longan

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

val View.rootWindowInsetsCompat: WindowInsetsCompat?
    get() = ViewCompat.getRootWindowInsets(this)

val View.windowInsetsControllerCompat: WindowInsetsControllerCompat?
    get() = ViewCompat.getWindowInsetsController(this)
