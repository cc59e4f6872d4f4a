package app.notebook.ui

import android.content.Context
import android.content.pm.PackageInfo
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
import app.common2.FlagProvider
import app.config.CloudConfig
import app.settings.ConfigProvider
import app.settings.ConfigSettings
import app.settings.ConfigSource
import app.sticker.StickerTools
import app.support.ServiceHolder
import app.tasks.TaskHandler
import app.util.Helpers
import app.wrapper.DispatchAdapter
import com.google.android.gms.internal.measurement.W1_2
import text.StringFormat
import org.json.JSONObject
import java.io.BufferedReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

/**
 * Each constructor fills the nine Any? slots with different types, and methods cast them. Calling
 * a method on an instance from another constructor throws ClassCastException. The asset
 * constructor sets kind 0 and the config constructor sets kind 1.
 */
class NotebookStyle(@JvmField val kind: Int) : androidx.viewbinding.ViewBinding, localization.AssetSource {

    companion object {
        @JvmStatic
        fun timestamp(): String =
            SimpleDateFormat("HH:mm:ss:SSS", Locale.getDefault()).format(Date())

        @JvmStatic
        fun escapeField(s: String?): String {
            return if (TextUtils.isEmpty(s)) {
                ""
            } else {
                // Record delimiters become other characters, e.g. "a,b" becomes "a，b". Null or
                // empty input gives "".
                s!!.replace("[", "【").replace("]", "】").replace("(", "（")
                    .replace(")", "）").replace(",", "，").replace("^", "~").replace("#", "＃")
            }
        }

        @JvmStatic
        fun logCachedSettings(json: JSONObject, prefix: String) {
            val msg = Helpers.newBuilderWith(prefix).append(json.toString()).toString()
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", msg, null as Throwable?)
            }
        }

        @JvmStatic
        fun describeSignatures(pkgInfo: PackageInfo): String {
            // The result is the signature count, then "-" and an 8-character digest prefix per
            // signature, e.g. "2-xxxxxxxx-?". It is "0" when there are no signatures.
            return if (pkgInfo.signatures == null || pkgInfo.signatures.isEmpty()) {
                "0"
            } else {
                try {
                    val sb = StringBuilder()
                    sb.append(pkgInfo.signatures.size)

                    for (sig in pkgInfo.signatures) {
                        var hash = ""
                        try {
                            // A null or empty digest, or any exception here including a result
                            // shorter than 8 characters, gives "?" for this signature only.
                            val digest = W1_2.e(null, sig.toByteArray())?.takeIf { it.isNotEmpty() }?.let {
                                W1_2.J(it).substring(0, 8)
                            } ?: "?"
                            hash = digest
                        } catch (e: Throwable) {
                            hash = "?"
                        }
                        sb.append("-")
                        sb.append(hash)
                    }
                    sb.toString()
                } catch (e: Throwable) {
                    "?"
                }
            }
        }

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
                        // depth is checked after appending, so at most six frames are written.
                        depth++
                        if (depth > 5) break
                    }
                }
            } catch (_: Throwable) {
            }
            // Any failure returns what was built so far instead of throwing.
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

    /**
     * Every key read below must exist, since getJSONArray, getString and getInt throw
     * JSONException otherwise. context keeps the AssetManager that loadBitmap opens files from.
     */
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
        // coinColors goes into eventLog. The paper list goes into errorLog, which findPaperById
        // searches.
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
        // 24 * 1024 * 1024 = 25,165,824.
        bitmapCache = BitmapCache(24 * 1024 * 1024, 0)
    }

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
     * The context parameter is a ConfigSource and is stored in styleJson. errorLog holds the
     * current settings, seeded with StickerTools.createDefaultConfig(flagProvider).
     */
    constructor(app: Context, context: ConfigSource, flagProvider: FlagProvider, luaLibs: DispatchAdapter, rjsonParser: ServiceHolder, settingsProvider: ConfigProvider, analyticsHandler: TaskHandler) : this(1) {
        val configSettings = AtomicReference<ConfigSettings>()
        this.errorLog = configSettings
        this.bitmapCache = AtomicReference(w7.h_2<ConfigSettings?>())
        this.context = app
        this.styleJson = context
        this.inks = flagProvider
        this.colors = luaLibs
        this.imprints = rjsonParser
        this.stitchColors = settingsProvider
        this.eventLog = analyticsHandler
        configSettings.set(StickerTools.createDefaultConfig(flagProvider))
    }

    /**
     * Both branches cast context, and only the view constructor puts a ConstraintLayout there.
     */
    override fun getRoot(): View {
        return when (kind) {
            2 -> this.context as ConstraintLayout
            else -> this.context as ConstraintLayout
        }
    }

    /**
     * Synchronized because the record is appended to eventLog by read-modify-write. eventLog must
     * be a String or null here.
     */
    @Synchronized
    fun logEvent(category: String?, action: String?) {
        if (CloudConfig.get().isEnabled()) {
            com.google.android.gms.internal.auth.h_2.h("mspl", "event  $category $action")
            val entry = StringBuilder()
            // Records are joined with "^". escapeField turns "^" inside values into "~", so "^"
            // only appears between records.
            if (!TextUtils.isEmpty(eventLog as String?)) entry.append("^")
            // The first field is always "-". Each record has 14 comma-separated fields: this one,
            // category, action, ten "-" and the timestamp.
            entry.append(if (TextUtils.isEmpty("")) "-" else escapeField(""))
                .append(",").append(escapeField(category))
                .append(",").append(escapeField(action))
                .append(",-,-,-,-,-,-,-,-,-,-,")
                .append(timestamp())
            eventLog = (eventLog as String?) + entry.toString()
        } else {
            // Writes the same record as the branch above. Escaping the timestamp leaves it
            // unchanged, because its pattern holds no reserved characters.
            com.google.android.gms.internal.auth.h_2.h("mspl", "event  $category $action")
            val prefix = if (!TextUtils.isEmpty(eventLog as String?)) "^" else ""
            val data1 = if (TextUtils.isEmpty("")) "-" else escapeField("")
            eventLog = (eventLog as String?) + (prefix + (data1 + "," + escapeField(category) + "," + escapeField(action) + ",-,-,-,-,-,-,-,-,-,-," + escapeField(timestamp())))
        }
    }

    /** The digits face that the year imprint is drawn in, from the same assets as loadBitmap. */
    fun typeface(): android.graphics.Typeface =
        android.graphics.Typeface.createFromAsset(context as AssetManager, "fonts/RobotoSlab-ExtraBold-Digits.ttf")

    /**
     * Results, including composed images, are cached by path. A path listed under imagePatches is
     * built by drawing "asset" onto a copy of "base" at (x, y). Both come through this method, so
     * either may itself be a patch.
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
            // The asset must lie wholly inside the base. With a 100-wide base and a 40-wide asset,
            // x = 60 passes (60 + 40 = 100) and x = 61 throws.
            if (!(x < 0 || y < 0 || asset.width + x > base.width || asset.height + y > base.height)) {
                // Copying leaves the cached base unchanged and gives the canvas a mutable bitmap
                // to draw on.
                val result = base.copy(Bitmap.Config.ARGB_8888, true)
                val canvas = Canvas(result)
                val paint = Paint()
                // SRC replaces base pixels with asset pixels, alpha included, instead of blending
                // over them.
                paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC))
                canvas.drawBitmap(asset, x.toFloat(), y.toFloat(), paint)
                result
            } else throw IllegalStateException("Check failed.")
        }
        cache.put(path, bitmap)
        return bitmap
    }

    /**
     * Every slot must be a String or null here. A segment counts only when splitting on "=" leaves
     * exactly two parts, so "a=" and "a=b=c" are skipped.
     */
    fun parseOrderQuery(query: String?): String {
        var trade: String? = null
        var outTrade: String? = null
        var tradeNo: String? = null
        for (segment in (query ?: "").split("&")) {
            // Trailing empty parts are dropped, as String.split does in Java
            val pair = segment.split("=").dropLastWhile { it.isEmpty() }
            if (pair.size == 2) {
                when {
                    pair[0].equals("partner", ignoreCase = true) -> trade = pair[1].replace("\"", "")
                    pair[0].equals("out_trade_no", ignoreCase = true) -> outTrade = pair[1].replace("\"", "")
                    pair[0].equals("trade_no", ignoreCase = true) -> tradeNo = pair[1].replace("\"", "")
                    // biz_content supplies out_trade_no only if none came earlier. A later
                    // out_trade_no still overwrites it.
                    pair[0].equals("biz_content", ignoreCase = true) -> {
                        try {
                            val bizJson = JSONObject(W1_2.G(null, pair[1]))
                            if (TextUtils.isEmpty(outTrade)) outTrade = bizJson.getString("out_trade_no")
                        } catch (t: Throwable) {
                        }
                    }
                    // app_id fills the partner field only when no partner came before it. A later
                    // partner replaces it.
                    pair[0].equals("app_id", ignoreCase = true) -> {
                        try {
                            if (TextUtils.isEmpty(trade)) trade = pair[1]
                        } catch (t: Throwable) {
                        }
                    }
                }
            }
        }
        // Produces tradeNo,outTrade,-,partner,-,-,-. Each value is escaped, and absent ones become
        // "".
        val builder = StringBuilder()
        builder.append(escapeField(tradeNo)).append(",").append(escapeField(outTrade))
            .append(",-,").append(escapeField(trade))
            .append(",-,-,-")
        val orderInfo = builder.toString()
        val events = eventLog as String?
        val eventField = if (TextUtils.isEmpty(events)) "-" else events
        val errors = errorLog as String?
        val errorField = if (!TextUtils.isEmpty(errors)) errors else "-"
        return "[(" + (context as String?) + ")," + "(" + orderInfo + "),(" + (styleJson as String?) + "),(" + (colors as String?) + ")," +
            "(" + (inks as String?) + ")," + "(" + (imprints as String?) + ")," + "(" + (stitchColors as String?) + ")," +
            "(" + eventField + "),(" + errorField + "),(" + (bitmapCache as String?) + ")]"
    }

    /**
     * The record is category,action,detail,timestamp, with an empty detail written as "-". Only
     * detail and timestamp pass through escapeField.
     */
    @Synchronized
    fun logError(category: String?, action: String?, detail: String?) {
        val tag = "mspl"
        val msg = "err $category $action $detail"
        com.google.android.gms.internal.auth.h_2.h(tag, msg)
        val prefix = if (!TextUtils.isEmpty(errorLog as String?)) "^" else ""
        val d = if (TextUtils.isEmpty(detail)) "-" else escapeField(detail)
        errorLog = (errorLog as String?) + (prefix + (category + "," + action + "," + d + "," + escapeField(timestamp())))
    }

    fun getCachedSettings(): ConfigSettings? {
        // Valid only on instances from the config constructor.
        return (errorLog as AtomicReference<*>).get() as ConfigSettings?
    }

    fun findPaperById(id: String): PaperPalette {
        // The first palette with a matching id wins. An unknown id falls back to
        // PaperPalette.NATURAL.
        val match = (errorLog as ArrayList<*>).firstOrNull { (it as PaperPalette).id == id } as PaperPalette?
        return match ?: PaperPalette.NATURAL
    }
}
