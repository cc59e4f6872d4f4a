package androidx.work.impl.model

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import app.backup.thirdparty.MoodDraftCreate
import app.backup.thirdparty.TagDraftCreate
import app.backup.thirdparty.ThirdPartyMoodDraft
import app.backup.thirdparty.ThirdPartyTagDraft
import com.lp.diary.time.lock.application.LockTimeApplication
import java.security.MessageDigest

/**
 * App statics that the build had merged into one holder: string resources through the app
 * context, the home background drawing steps, cache-key digests and the third-party import
 * limits. CommonUtils.kt in this package holds the same steps as top-level functions.
 */
object f {

    /** The string resource [resId] in the app's current configuration. */
    @JvmStatic
    fun k(resId: Int): String = LockTimeApplication.instance!!.resources.getString(resId)

    /**
     * Draws [bitmap] scaled to cover the whole canvas, centred, cropping what overflows. A
     * 1000x1000 bitmap on a 1080x1920 canvas is scaled by 1.92 and drawn from left -420.
     */
    @JvmStatic
    fun g(canvas: Canvas, bitmap: Bitmap) {
        val scale = maxOf(canvas.width.toFloat() / bitmap.width, canvas.height.toFloat() / bitmap.height)
        val scaledWidth = bitmap.width * scale
        val scaledHeight = bitmap.height * scale
        val left = (canvas.width - scaledWidth) / 2
        val top = (canvas.height - scaledHeight) / 2
        val srcRect = Rect(0, 0, bitmap.width, bitmap.height)
        val dstRect = RectF(left, top, left + scaledWidth, top + scaledHeight)
        val paint = Paint().apply { isAntiAlias = true }
        com.tencent.mm.opensdk.modelbiz.a_2.s(
            Thread.currentThread().name, ":", "drawCenterCrop bgBitmap:$bitmap srcRect:$srcRect dstRect:$dstRect", "BgView"
        )
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint)
    }

    /**
     * Fills the canvas from y = 0 down to [bottomY] with a vertical gradient: [color1] at its lower
     * end (5 dp above [bottomY], clamped to the canvas), [color2] at y = 0, and the two colours'
     * per-channel average at [centerPercent].
     */
    @JvmStatic
    fun h(bottomY: Int, centerPercent: Float, color1: Int, color2: Int, canvas: Canvas) {
        val middle = Color.argb(
            (Color.alpha(color1) + Color.alpha(color2)) / 2,
            (Color.red(color1) + Color.red(color2)) / 2,
            (Color.green(color1) + Color.green(color2)) / 2,
            (Color.blue(color1) + Color.blue(color2)) / 2
        )
        val y = bottomY - (5 * Resources.getSystem().displayMetrics.density + 0.5f).toInt().toFloat()
        val fixY = if (y > canvas.height) canvas.height.toFloat() else y
        val gradient = LinearGradient(
            0f, fixY, 0f, 0f, intArrayOf(color1, middle, color2), floatArrayOf(0f, centerPercent, 1f),
            Shader.TileMode.CLAMP
        )
        val paint = Paint().apply {
            shader = gradient
            isAntiAlias = true
        }
        canvas.drawRect(0f, bottomY.toFloat(), canvas.width.toFloat(), 0f, paint)
    }

    /** SHA-256 of [text] as 64 lowercase hex characters. */
    @JvmStatic
    fun m(text: String): String {
        val hash = MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
        val hex = "0123456789abcdef"
        val chars = CharArray(hash.size * 2)
        for (j in hash.indices) {
            val v = hash[j].toInt() and 0xFF
            chars[j * 2] = hex[v ushr 4]
            chars[j * 2 + 1] = hex[v and 0x0F]
        }
        return String(chars)
    }

    /** The mood drafts to create among the values of [mappings], the first one for each uuid. */
    @JvmStatic
    fun l(mappings: Map<*, *>): ArrayList<ThirdPartyMoodDraft> =
        mappings.values.filterIsInstance<MoodDraftCreate>().map { it.draft }.distinctBy { it.uuid }.toCollection(ArrayList())

    /** The tag drafts to create among the values of [mappings], the first one for each uuid. */
    @JvmStatic
    fun r(mappings: Map<*, *>): ArrayList<ThirdPartyTagDraft> =
        mappings.values.filterIsInstance<TagDraftCreate>().map { it.draft }.distinctBy { it.uuid }.toCollection(ArrayList())

    /**
     * Whether adding [added] items to [existing] ones goes over [limit]. The room left is never
     * below 0: with 3 existing and a limit of 10, 8 added is over.
     */
    @JvmStatic
    fun t(existing: Int, added: Int, limit: Int): Boolean {
        val remaining = limit.toLong() - existing
        return added > (if (remaining < 0L) 0L else remaining)
    }
}
