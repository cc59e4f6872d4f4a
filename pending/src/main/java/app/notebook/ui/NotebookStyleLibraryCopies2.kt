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
import app.sticker.StickerTools
import app.support.ServiceHolder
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
import app.config.CloudConfig
import app.settings.ConfigProvider
import app.settings.ConfigSettings
import app.settings.ConfigSource
import app.tasks.TaskHandler

// Unreached copies out of NotebookStyle: the Alipay SDK statistics record
// (signature digest, event and order records, whose slots only strings fill) and the Firebase
// Crashlytics settings controller (config constructor, cached settings). Nothing in the tree
// builds a NotebookStyle with strings or calls the config constructor; the app's statistics are
// sdk.StatisticsRecord. Lines moved verbatim.
private class NotebookStyleLibraryCopies2(@JvmField val kind: Int) {
    companion object {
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

    }

    var context: Any? = null
    var styleJson: Any? = null
    var colors: Any? = null
    var inks: Any? = null
    var imprints: Any? = null
    var stitchColors: Any? = null
    var eventLog: Any? = null
    var errorLog: Any? = null
    var bitmapCache: Any? = null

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
            eventLog = ((eventLog as String?) ?: "") + entry.toString()
        } else {
            // Writes the same record as the branch above. Escaping the timestamp leaves it
            // unchanged, because its pattern holds no reserved characters.
            com.google.android.gms.internal.auth.h_2.h("mspl", "event  $category $action")
            val prefix = if (!TextUtils.isEmpty(eventLog as String?)) "^" else ""
            val data1 = if (TextUtils.isEmpty("")) "-" else escapeField("")
            eventLog = ((eventLog as String?) ?: "") + (prefix + (data1 + "," + escapeField(category) + "," + escapeField(action) + ",-,-,-,-,-,-,-,-,-,-," + escapeField(timestamp())))
        }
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

    fun getCachedSettings(): ConfigSettings? {
        // Valid only on instances from the config constructor.
        return (errorLog as AtomicReference<*>).get() as ConfigSettings?
    }

}
