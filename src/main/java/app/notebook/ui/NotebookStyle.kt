/*
 * Loads notebook styling from the notebook-style.json asset, or else holds a screen's views as a
 * view binding, depending on which constructor is used. The asset constructor parses color lists
 * and paper palettes into the shared slots and creates the bitmap cache that loadBitmap fills,
 * building patched images out of other assets. Companion helpers format timestamps, escape log
 * fields and summarize throwables, and logError joins these into ^-separated error records.
 */
package app.notebook.ui

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.util.ColorResolver
import app.notebook.ui.BitmapLruCache as BitmapCache
import app.util.Helpers
import org.json.JSONObject
import java.io.BufferedReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NotebookStyle(@JvmField val kind: Int) : androidx.viewbinding.ViewBinding, localization.AssetSource {

    companion object {
        /**
         * Formats the current time as hour, minute, second and milliseconds, such as 14:03:07:042,
         * using the default locale.
         */
        @JvmStatic
        fun timestamp(): String =
            SimpleDateFormat("HH:mm:ss:SSS", Locale.getDefault()).format(Date())

        /**
         * Replaces the characters that logError uses as separators with look-alike characters, so
         * "a,b" becomes "a，b" and a field cannot split a record. Null or empty input gives "".
         */
        @JvmStatic
        fun escapeField(s: String?): String {
            return if (TextUtils.isEmpty(s)) {
                ""
            } else {
                s!!.replace("[", "【").replace("]", "】").replace("(", "（")
                    .replace(")", "）").replace(",", "，").replace("^", "~").replace("#", "＃")
            }
        }

        /**
         * Log level 3 is Log.DEBUG. The message is built before the check, so it is built even
         * when nothing is logged.
         */
        @JvmStatic
        fun logCachedSettings(json: JSONObject, prefix: String) {
            val msg = Helpers.newBuilderWith(prefix).append(json.toString()).toString()
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", msg, null as Throwable?)
            }
        }

        /**
         * Produces "Class:message" followed by stack frames, each ending in " 》 ". The depth check
         * runs after a frame is appended, so at most six frames are kept. Any throwable raised
         * while building the text is swallowed, and whatever was built so far is returned.
         */
        @JvmStatic
        fun describeThrowable(t: Throwable): String {
            val sb = StringBuffer()
            try {
                sb.append(t.javaClass.getName()).append(":").append(t.message).append(" 》 ")
                val stackTrace = t.stackTrace
                if (stackTrace != null) {
                    var depth = 0
                    for (element in stackTrace) {
                        sb.append(element.toString()).append(" 》 ")
                        depth++
                        if (depth > 5) break
                    }
                }
            } catch (_: Throwable) {
            }
            return sb.toString()
        }
    }

    // Shared slots: what each one holds depends on the constructor that was used.
    @JvmField
    var context: Any? = null
    @JvmField
    var styleJson: Any? = null
    @JvmField
    var colors: Any? = null
    @JvmField
    var inks: Any? = null
    @JvmField
    var imprints: Any? = null
    @JvmField
    var stitchColors: Any? = null
    @JvmField
    var eventLog: Any? = null
    @JvmField
    var errorLog: Any? = null
    @JvmField
    var bitmapCache: Any? = null

    /** The asset constructor's AssetManager, for l_2's string holder. */
    override val assets: Any? get() = context
    /** The asset constructor's notebook-style.json. */
    val json: JSONObject get() = styleJson as JSONObject

    constructor(context: Context) : this(0) {
        val assets = context.assets
        this.context = assets
        val stream = assets.open("notebook-style.json")
        val text = (stream.bufferedReader(Charsets.UTF_8) as BufferedReader).use { it.readText() }
        val json = JSONObject(text)
        styleJson = json
        colors = ColorResolver.toList(json.getJSONArray("colors"))
        inks = ColorResolver.toList(json.getJSONArray("inks"))
        imprints = ColorResolver.toList(json.getJSONArray("imprints"))
        stitchColors = ColorResolver.toList(json.getJSONArray("stitchColors"))
        eventLog = ColorResolver.toList(json.getJSONArray("coinColors"))
        val paperList = ArrayList<PaperPalette>()
        val paperArray = ColorResolver.toList(json.getJSONArray("paperColors"))
        for (entry in paperArray) {
            paperList.add(PaperPalette(
                id = entry.getString("id"),
                face = entry.getInt("face"),
                closed = entry.getInt("closed"),
                closedLine = entry.getInt("closedLine"),
                line = entry.getInt("line"),
                guide = entry.getInt("guide"),
                dot = entry.getInt("dot"),
                blankShadow = entry.getInt("blankShadow"),
                edge = ArrayList<Int>().also { list -> ColorResolver.toNumberList(entry.getJSONArray("edge")).forEach { n -> list.add(n.toDouble().toInt()) } },
                binding = ArrayList<Int>().also { list -> ColorResolver.toNumberList(entry.getJSONArray("binding")).forEach { n -> list.add(n.toDouble().toInt()) } }
            ))
        }
        errorLog = paperList
        bitmapCache = BitmapCache(24 * 1024 * 1024, 0)
    }

    /**
     * Stores the given views into the shared slots in parameter order, so context holds the root
     * container that getRoot returns.
     */
    constructor(
        container: ConstraintLayout,
        topBar: View,
        titleText: View,
        headerRow: TextView,
        backButton: View,
        cloudPrefs: EditText,
        title: View,
        topBarTitle: View,
        contentScroll: View,
        kind: Int
    ) : this(kind) {
        this.context = container
        this.styleJson = topBar
        this.colors = titleText
        this.inks = headerRow
        this.imprints = backButton
        this.stitchColors = cloudPrefs
        this.eventLog = title
        this.errorLog = topBarTitle
        this.bitmapCache = contentScroll
    }

    /**
     * Every kind, including 2, casts the context slot to ConstraintLayout, so this works only with
     * the view constructor.
     */
    override fun getRoot(): View {
        return when (kind) {
            2 -> this.context as ConstraintLayout
            else -> this.context as ConstraintLayout
        }
    }

    /** The digits face that the year imprint is drawn in, from the same assets as loadBitmap. */
    fun typeface(): android.graphics.Typeface =
        android.graphics.Typeface.createFromAsset(context as AssetManager, "fonts/RobotoSlab-ExtraBold-Digits.ttf")

    /**
     * Returns the cached bitmap for the path if one exists. Otherwise, a path with no imagePatches
     * entry is decoded straight from assets. A patched path is built from its base and asset
     * images, each loaded through this same method and so cached as well.
     */
    fun loadBitmap(path: String): Bitmap {
        val cache = bitmapCache as BitmapCache
        val cached = cache.get(path)
        if (cached != null) return cached as Bitmap
        val patch = (styleJson as JSONObject).optJSONObject("imagePatches")?.optJSONObject(path)
        val bitmap = if (patch == null) {
            (context as AssetManager).open(path).use { stream ->
                BitmapFactory.decodeStream(stream) ?: throw IllegalStateException("Cannot decode $path")
            }
        } else {
            val base = loadBitmap(patch.getString("base"))
            val asset = loadBitmap(patch.getString("asset"))
            val x = patch.getInt("x")
            val y = patch.getInt("y")
            // The asset must lie fully inside the base. For example, with a 100x100 base, a 30x30
            // asset at x=80 fails because 80 + 30 > 100.
            if (!(x < 0 || y < 0 || asset.width + x > base.width || asset.height + y > base.height)) {
                // Drawing goes onto a mutable ARGB_8888 copy, so the cached base bitmap stays
                // unchanged.
                val result = base.copy(Bitmap.Config.ARGB_8888, true)
                val canvas = Canvas(result)
                val paint = Paint()
                // SRC mode replaces the covered pixels, alpha included, instead of blending the
                // asset over the base.
                paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC))
                canvas.drawBitmap(asset, x.toFloat(), y.toFloat(), paint)
                result
            } else throw IllegalStateException("Check failed.")
        }
        // The result is cached under the requested path, so later calls skip the decoding or the
        // composing.
        cache.put(path, bitmap)
        return bitmap
    }

    /**
     * Synchronized so that concurrent calls do not lose records while reading and rewriting
     * errorLog. Each record is category,action,detail,time. A missing detail becomes "-", and "^"
     * is placed before the record only when earlier text exists.
     */
    @Synchronized
    fun logError(category: String?, action: String?, detail: String?) {
        val tag = "mspl"
        val msg = "err $category $action $detail"
        com.google.android.gms.internal.auth.h_2.h(tag, msg)
        val prefix = if (!TextUtils.isEmpty(errorLog as String?)) "^" else ""
        val d = if (TextUtils.isEmpty(detail)) "-" else escapeField(detail)
        errorLog = ((errorLog as String?) ?: "") + (prefix + (category + "," + action + "," + d + "," + escapeField(timestamp())))
    }

    /**
     * Returns the first palette whose id matches, or PaperPalette.NATURAL when none does.
     */
    fun findPaperById(id: String): PaperPalette {
        val match = (errorLog as ArrayList<*>).firstOrNull { (it as PaperPalette).id == id } as PaperPalette?
        return match ?: PaperPalette.NATURAL
    }
}
