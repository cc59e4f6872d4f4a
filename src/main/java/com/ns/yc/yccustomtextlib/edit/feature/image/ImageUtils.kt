package com.ns.yc.yccustomtextlib.edit.feature.image

import richeditor.view.InfoGetter

/**
 * Taps on a picture block of the rich editor.
 */
object ImageUtils {
    /** Hands the block's picture to the host to show; a block without a picture file does nothing. */
    @JvmStatic
    fun getPictureCurrentState(view: RichImageLayoutView, getter: InfoGetter?) {
        val path = view.getImagePath() ?: return
        getter?.onImageClick(view, path, false)
    }
}
