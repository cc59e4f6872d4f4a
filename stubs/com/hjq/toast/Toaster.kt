// Stand-in for com.hjq.toast.Toaster (the getActivity Toaster library, served only from JitPack):
// the two members the app calls at start, init and setGravity. It keeps the application and the
// place where toasts go (gravity and offsets in px).
package com.hjq.toast

import android.app.Application

object Toaster {
    @JvmStatic
    var application: Application? = null
        private set
    @JvmStatic
    var gravity: Int = 0
        private set
    @JvmStatic
    var xOffset: Int = 0
        private set
    @JvmStatic
    var yOffset: Int = 0
        private set

    @JvmStatic
    fun init(application: Application) {
        this.application = application
    }

    @JvmStatic
    fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) {
        this.gravity = gravity
        this.xOffset = xOffset
        this.yOffset = yOffset
    }
}
