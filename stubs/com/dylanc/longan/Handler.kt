// Stand-in for Longan (com.dylanc.longan, Kotlin utilities), which no registry here serves:
// a handler on the main thread.
package com.dylanc.longan

import android.os.Handler
import android.os.Looper

val mainThreadHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
