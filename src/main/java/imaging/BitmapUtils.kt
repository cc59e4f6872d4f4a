package imaging

import android.graphics.Bitmap

/** Bitmap copies that an export can keep (and recycle) apart from the one on screen. */
object BitmapUtils {

    /** An ARGB_8888 copy of [bitmap], mutable when [mutable] is set. */
    @JvmStatic
    fun prepare(bitmap: Bitmap, mutable: Boolean): Bitmap =
        bitmap.copy(Bitmap.Config.ARGB_8888, mutable) ?: bitmap
}
