/*
 * An Android LruCache whose entry size is the byte count of the stored bitmaps, so maxSize is a
 * byte budget. kind decides how keys and values are cast. Kinds 2 and 3 hold CoverDrawable values
 * and count both bitmap and coinBitmap. Kind 4 and every other kind hold a plain Bitmap.
 */
package app.notebook.ui

import android.graphics.Bitmap
import android.util.LruCache
import app.notebook.ui.CoinBitmapDrawable as CoverDrawable

class BitmapLruCache(
    maxSize: Int,
    private val kind: Int,
) : LruCache<Any, Any>(maxSize) {
    /**
     * A key or value of the wrong type for the configured kind throws ClassCastException. For
     * example, a cover whose bitmap has 400 bytes and whose coinBitmap has 100 bytes counts as
     * 500.
     */
    override fun sizeOf(key: Any?, value: Any?): Int {
            when (kind) {
                2 -> {
                    val k = key as RenderConfigKey
                    val v = value as CoverDrawable
                    val byteCount = v.bitmap.byteCount
                    return v.coinBitmap.byteCount + byteCount
                }
                3 -> {
                    val k = key as String
                    val v = value as CoverDrawable
                    val byteCount = v.bitmap.byteCount
                    return v.coinBitmap.byteCount + byteCount
                }
                4 -> {
                    key as Number
                    val bitmap = value as Bitmap
                    return bitmap.byteCount
                }
                else -> {
                    val k = key as String
                    val bitmap = value as Bitmap
                    return bitmap.byteCount
                }
            }
        }
}
