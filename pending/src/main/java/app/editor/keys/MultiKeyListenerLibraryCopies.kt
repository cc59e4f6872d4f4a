package app.editor.keys

import android.view.KeyEvent
import androidx.appcompat.app.y_2
import dev.livemedia.gallery.LiveMediaGallery
import per.goweii.layer.core.DecorLayer

// MultiKeyListener's kind 0, moved verbatim: the BACK key of a Layer-library
// DecorLayer (the gallery's isAttached() and its layer callback, which went verbatim to
// dev/livemedia/gallery/LiveMediaGalleryLibraryCopies.kt); no call site builds
// MultiKeyListener(0, …). Stays in pending.
private fun MultiKeyListener.galleryKeyCopy(event: KeyEvent?): Boolean {
        return when (kind) {
            0 -> {
                // Media gallery: handle BACK.
                val gallery = target as LiveMediaGallery
                if (!gallery.isAttached()) return false
                val holder = gallery.callback as y_2? ?: return false
                val layer = holder.b as DecorLayer

                // Only the BACK key-down is consumed. The matching key-up and every other key
                // return false.
                if (event != null && event.action == KeyEvent.ACTION_DOWN &&
                    event.keyCode == KeyEvent.KEYCODE_BACK &&
                    layer.f().a
                ) {
                    layer.d(true)
                    return true
                }
                false
            }
            else -> false
        }
}
