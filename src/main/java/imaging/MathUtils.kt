package imaging

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader

/** Bitmap sizing for the quote span's stripe and the editor's repeated backgrounds. */
object MathUtils {

    /** The bitmap drawn at width by height pixels, filtered. */
    @JvmStatic
    fun scaleBitmap(source: Bitmap, width: Int, height: Int): Bitmap =
        Bitmap.createScaledBitmap(source, width, height, true)

    /** A width by height bitmap filled with copies of source from the top left; null when there is no source. */
    @JvmStatic
    fun tileBitmap(source: Bitmap?, width: Int, height: Int): Bitmap? {
        if (source == null) return null
        val tiled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val paint = Paint().apply { shader = BitmapShader(source, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT) }
        Canvas(tiled).drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        return tiled
    }
}
