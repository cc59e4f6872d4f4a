/*
 * Bundles unrelated app callbacks and helpers in one class, and its companion wraps one shared
 * SharedPreferences held in prefs. The put and get helpers all reach that store through prefs!!,
 * so it must be opened first, for example by getInstance or by the first onRated call. Companion
 * instances are each fixed to one otinst code, which selects the branch getFlagValue reads.
 * createTypeface builds font families with buildFontFamily and picks a style through
 * findClosestFont and styleDistance. handleDeleteSurroundingText and listResources are standalone
 * helpers used by input and WebDAV code.
 */
package app.common2

import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.graphics.fonts.Font
import android.graphics.fonts.FontFamily
import android.graphics.fonts.FontStyle
import android.text.Editable
import android.text.Selection
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import app.common.util.AppContextProvider
import com.thegrizzlylabs.sardineandroid.DavResource
import app.diary.timeline.TimelineEvent
import app.diary.timeline.DiaryItem
import app.diary.timeline.DiaryListItem
import app.diary.timeline.ItemListener
import app.digest.DigestContainer
import androidx.emoji2.text.EmojiSpan
import app.filter.ValuePredicate
import androidx.core.provider.FontsContractCompat.FontInfo
import com.bumptech.glide.manager.Lifecycle
import com.bumptech.glide.manager.RequestManagerRetriever.RequestManagerFactory
import com.bumptech.glide.manager.RequestManagerTreeNode
import app.guide.RatingEvents
import android.view.inputmethod.InputConnection
import app.measurement.FlagValueSource
import app.measurement.FlagRegistry
import app.pool.PoolFactory
import app.rate.RateListener
import app.review.CommentUrlProvider
import layout.PreferenceFactory
import app.webdav.ResourceLoader
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.dylanc.longan.topActivity
import com.google.android.gms.internal.measurement.D3_2
import com.google.android.gms.internal.measurement.F3_2
import com.google.android.gms.internal.measurement.Q2_2
import com.google.android.gms.internal.measurement.S2_2
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.gms.internal.measurement.o3_2
import com.google.android.gms.internal.measurement.p3_2
import com.google.android.gms.internal.measurement.q3_2
import com.lp.common.uimodule.feedback.FeedBackActivity
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.review.DiaryComment
import com.thegrizzlylabs.sardineandroid.impl.SardineException
import com.thegrizzlylabs.sardineandroid.model.Response
import java.io.IOException
import java.net.URISyntaxException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

/**
 * otinst is set once per instance and read only by getFlagValue, where codes 18 to 23 pick a
 * specific flag and every other value falls to the default branch.
 */
class PrefsStore(@JvmField val otinst: Int) :
    ItemListener,
    TimelineEvent,
    ResourceLoader,
    CommentUrlProvider,
    RateListener,
    app.rating.RatingTarget,
    PoolFactory,
    RequestManagerFactory,
    FlagValueSource,
    ValuePredicate {

    /**
     * The no-argument form uses code 26, which matches no case in getFlagValue and so reads the
     * default boolean flag there.
     */
    constructor() : this(26) {
        ConcurrentHashMap<Any, Any>()
    }

    /**
     * Accepts exactly the values that are a String or null; any other type, including numbers,
     * returns false.
     */
    override fun test(obj: Any?): Boolean =
        obj is String || obj == null

    override fun bindDiaryView(diary: Diary, comment: DiaryComment, layout: LinearLayout) {
    }

    /**
     * Builds a plain RequestManager from the four pieces Glide passes in, with no extra setup.
     */
    override fun build(
        glide: Glide,
        lifecycle: Lifecycle,
        treeNode: RequestManagerTreeNode,
        context: Context
    ): RequestManager = RequestManager(glide, lifecycle, treeNode, context)

    /**
     * Delegates to the companion's listResources, so a SardineException from parsing propagates
     * unchanged.
     */
    @Throws(SardineException::class)
    override fun loadResources(y: okhttp3.Response): Any = listResources(y)

    /**
     * The first inner list is the primary family and the rest are fallbacks, tried in order; each
     * must be an Array of FontInfo or the cast throws and the whole call returns null.
     */
    @Suppress("UNCHECKED_CAST")
    fun createTypeface(context: Context, fontLists: List<*>, style: Int): Typeface? {
        val contentResolver = context.contentResolver
        try {
            // If no font in the first list could be opened, there is no primary family and null is
            // returned without trying the fallbacks; an empty fontLists also ends here, through
            // the catch.
            val family = buildFontFamily(fontLists[0] as Array<FontInfo>, contentResolver) ?: return null
            val builder = Typeface.CustomFallbackBuilder(family)
            // Fallback lists that yield no loadable font are skipped silently, so the fallback
            // chain may be shorter than fontLists.
            for (i in 1 until fontLists.size) {
                val fallback = buildFontFamily(fontLists[i] as Array<FontInfo>, contentResolver)
                if (fallback != null) {
                    builder.addCustomFallback(fallback)
                }
            }
            // The typeface's style is taken from the primary family's font nearest to the
            // requested style bits, not directly from the bits themselves.
            return builder.setStyle(findClosestFont(family, style).style).build()
        } catch (e: Exception) {
            // Any failure, such as a bad cast or a builder error, is logged and mapped to a null
            // typeface rather than thrown.
            Log.w("TypefaceCompatApi29Impl", "Font load failed", e)
            return null
        }
    }

    override fun onDiaryLoaded(diary: Diary) {}

    override fun onDiaryChanged(diary: Diary) {}

    override fun onDiaryDeleted(diary: Diary) {}

    override fun onRated(f: Float) {
        // The first call opens the preference store and sets instance; later calls reuse both.
        if (instance == null) {
            val context = AppContextProvider.context
            val store = PrefsStore(17)
            prefs = PreferenceFactory.openPreferences(0, context.applicationContext, context.packageName, "_preferences")
            instance = store
        }
        // Evaluated only for its not-null check; instance is always set by the branch above.
        instance!!
        // The rate flag is written before the feedback screen opens, so it is recorded even if
        // that launch fails.
        putBoolean2("HAD_RATE", true)
        // Ratings below 5, for example 4.5 stars, open the feedback screen from the top activity
        // with IS_FROM_RATE set; a full 5 skips it.
        if (f < 5) {
            val activity = topActivity
            PreferenceFactory.startActivityWithExtras(
                activity,
                FeedBackActivity::class.java,
                W1_2.x(Pair("IS_FROM_RATE", true)),
                "Intent(this, T::class.java).putExtras(bundle)"
            )
        }
        // Posted for every rating, so observers learn the flow ended whatever score was given.
        RatingEvents.ratingDone.postValue(true)

    }

    /**
     * Each call returns a new container with its own SHA-256 digest, so digest state is not shared
     * between callers.
     */
    override fun create(): Any {
        try {
            return DigestContainer(
                MessageDigest.getInstance("SHA-256")
            )
        } catch (e: NoSuchAlgorithmException) {
            // SHA-256 is required on every Java platform, so the checked exception is rewrapped as
            // an unchecked one.
            throw RuntimeException(e)
        }

    }

    override fun onItemClick(listItem: DiaryListItem) {

    }

    override fun getCommentUrl(): String {
        // A fixed value, returned the same for every instance.
        return "commenturl"
    }

    override fun onItemBound(
        listItem: DiaryItem,
        view: View
    ) {
        // Forwards to onItemViewBound, which has an empty body here.
        onItemViewBound(listItem, view)
    }

    /** The rating dialog's stars (RatingDialogs): handled as a rating given. */
    override fun ratingListener(rating: Float) = onRated(rating)

    override fun onRateDismissed() {
        // Dismissal posts the same completion signal as a rating but writes no HAD_RATE flag.
        RatingEvents.ratingDone.postValue(true)

    }

    override fun onItemViewBound(
        listItem: DiaryListItem,
        view: View
    ) {

    }

    // Each instance supplies one measurement flag, chosen by otinst.
    override fun getFlagValue(): Any? {
        // Branches 19 to 23 read their flag after touching FlagRegistry.flags and Q2_2.b; the
        // casts fix each result's type, and 22 narrows a Long to Int.
        when (otinst) {
            18 -> {
                o3_2.b.a.a as p3_2
                return q3_2.a.b() as Boolean
            }
            19 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                return S2_2.N.b() as String
            }
            20 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                return S2_2.h0.b() as Long
            }
            21 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                return S2_2.H.b() as Long
            }
            22 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                return (S2_2.p.b() as Long).toInt()
            }
            23 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                return S2_2.C.b() as Boolean
            }
            else -> {
                // Codes 24 and 26, and any other unlisted code, land here and read a Boolean
                // through D3_2.
                FlagRegistry.flags
                D3_2.b.get()
                return F3_2.a.b() as Boolean
            }
        }
    }

    /**
     * Each flag field below is an instance bound to one code, and defaultBoolFlag's 24 reaches the
     * else branch.
     */
    companion object {
        @JvmField
        val boolFlag = PrefsStore(18)
        @JvmField
        val stringFlag = PrefsStore(19)
        @JvmField
        val longFlag = PrefsStore(20)
        @JvmField
        val altLongFlag = PrefsStore(21)
        @JvmField
        val intFlag = PrefsStore(22)
        @JvmField
        val altBoolFlag = PrefsStore(23)
        @JvmField
        val defaultBoolFlag = PrefsStore(24)

        /**
         * Set by onRated when it first opens the store; getInstance does not assign it.
         */
        @JvmField
        var instance : PrefsStore? = null

        /** Opens the shared preference store on first use; its readers and writers are the members here. */
        @JvmStatic
        fun getInstance(): Companion {
            // Runs the initialization each time it is called; the companion itself is returned so
            // callers can chain the static helpers.
            app.common.util.ColorResolver.initPrefsStore()
            return this
        }

        @JvmStatic
        fun removeKey(key: String) {
            // A list stored under key keeps its element count under key_length and each element
            // under key[i], for example a length of 2 gives key[0] and key[1].
            val key_size = "${key}_length"
            if (contains(key_size)) {
                val length: Int = prefs!!.getInt(key_size, -1)
                // A stored negative length leaves both the length entry and any elements in place;
                // only the plain key is removed below.
                if (length < 0) {
                } else {
                    prefs!!.edit().remove(key_size).apply()
                    for (i in 0..<length) {
                        prefs!!.edit().remove("$key[$i]").apply()
                    }
                }
            }
            // Runs whether or not a list was found, so a plain value under key is removed too.
            prefs!!.edit().remove(key).apply()
        }
        /**
         * Null until opened; every accessor dereferences it with !!, so calling one earlier throws
         * a NullPointerException.
         */
        @JvmField var prefs: SharedPreferences? = null
        /** The same store as [prefs], under the name most callers use. */
        @JvmStatic
        var preferences: SharedPreferences?
            get() = prefs
            set(value) {
                prefs = value
            }
        /** Removes [key] (a plain value; list values go through [removeKey]). */
        @JvmStatic
        fun remove(key: String) {
            prefs!!.edit().remove(key).apply()
        }
        @JvmStatic
        fun writeBoolean(key: String, value: Boolean) = putBoolean2(key, value)
        @JvmStatic
        fun putString2(key: String, value: String?) {
            prefs!!.edit().putString(key, value).apply()
        }
        @JvmStatic
        fun getString(key: String): String? {
            // A missing key yields an empty string, not null; use getStringOr to tell absence
            // apart.
            return prefs!!.getString(key, "")
        }
        @JvmStatic
        fun getStringOr(key: String, defaultValue: String?): String? {
            return prefs!!.getString(key, defaultValue)
        }
        @JvmStatic
        fun putBoolean2(key: String, value: Boolean) {
            prefs!!.edit().putBoolean(key, value).apply()
        }
        @JvmStatic
        fun getBoolean(key: String, defaultValue: Boolean): Boolean {
            return prefs!!.getBoolean(key, defaultValue)
        }

        @JvmStatic
        fun putFloat2(key: String, value: Float) {
            prefs!!.edit().putFloat(key, value).apply()
        }
        @JvmStatic
        fun getFloat(key: String, defaultValue: Float): Float {
            return prefs!!.getFloat(key, defaultValue)
        }
        /**
         * Takes the value first and the key second, the reverse of the string and boolean writers.
         */
        @JvmStatic
        fun putInt2(value: Int, key: String) {
            prefs!!.edit().putInt(key, value).apply()
        }
        /**
         * The default comes first and the key second, matching putInt2.
         */
        @JvmStatic
        fun getInt(defaultValue: Int, key: String): Int {
            return prefs!!.getInt(key, defaultValue)
        }

        @JvmStatic
        fun putLong2(value: Long, key: String) {
            prefs!!.edit().putLong(key, value).apply()
        }
        @JvmStatic
        fun getLong(defaultValue: Long, key: String): Long {
            return prefs!!.getLong(key, defaultValue)
        }

        /**
         * Writes synchronously and reports whether the write reached storage, unlike the
         * apply-based writers, which return at once.
         */
        @JvmStatic
        fun putStringCommit(key: String, value: String?): Boolean {
            return prefs!!.edit().putString(key, value).commit()
        }
        @JvmStatic
        fun contains(key: String) : Boolean{
            return prefs!!.contains(key)
        }

        // The writers as most callers name them; putInt is called with either argument order.
        @JvmStatic fun putString(key: String, value: String?) = putString2(key, value)
        @JvmStatic fun putBoolean(key: String, value: Boolean) = putBoolean2(key, value)
        @JvmStatic fun putFloat(key: String, value: Float) = putFloat2(key, value)
        @JvmStatic fun putInt(value: Int, key: String) = putInt2(value, key)
        @JvmStatic fun putInt(key: String, value: Int) = putInt2(value, key)
        @JvmStatic fun putLong(value: Long, key: String) = putLong2(value, key)
        @JvmStatic fun delete(key: String) = removeKey(key)

        // Picks the font of the family whose weight and slant are nearest to the requested style.
        @JvmStatic
        fun findClosestFont(family: FontFamily, style: Int): Font {
            // Bit 1 of style selects weight 700 over 400, and bit 2 selects italic slant; style 3,
            // for example, targets bold italic.
            val target = FontStyle(if ((style and 1) != 0) 700 else 400, if ((style and 2) != 0) 1 else 0)
            // Assumes the family has at least one font; ties keep the earlier font because only a
            // strictly smaller distance replaces it.
            var best = family.getFont(0)
            var bestDistance = styleDistance(target, best.style)
            for (i in 1 until family.size) {
                val candidate = family.getFont(i)
                val distance = styleDistance(target, candidate.style)
                if (distance < bestDistance) {
                    best = candidate
                    bestDistance = distance
                }
            }
            return best
        }

        @JvmStatic
        fun buildFontFamily(fonts: Array<FontInfo>, resolver: ContentResolver): FontFamily? {
            var builder: FontFamily.Builder? = null
            for (entry in fonts) {
                try {
                    // Entries whose descriptor cannot be opened, or which throw IOException, are
                    // skipped, so the family holds only the fonts that loaded.
                    val descriptor = resolver.openFileDescriptor(entry.uri, "r", null) ?: continue
                    // The descriptor is closed once the Font has been built from it.
                    descriptor.use {
                        val font = Font.Builder(it).setWeight(entry.weight).setSlant(if (entry.isItalic) 1 else 0)
                            .setTtcIndex(entry.ttcIndex).build()
                        // The first font that loads seeds the builder, because FontFamily.Builder
                        // needs one font to start.
                        if (builder == null) {
                            builder = FontFamily.Builder(font)
                        } else {
                            builder!!.addFont(font)
                        }
                    }
                } catch (e: IOException) {
                    Log.w("TypefaceCompatApi29Impl", "Font load failed", e)
                }
            }
            // Returns null when no entry produced a font, which createTypeface treats as a missing
            // family.
            return builder?.build()
        }

        @JvmStatic
        fun styleDistance(style: FontStyle, other: FontStyle): Int {
            // Each 100 weight units count 1 and a slant mismatch counts 2, so a 700 upright target
            // against a 400 italic font scores 3 + 2 = 5.
            return abs(style.weight - other.weight) / 100 + (if (style.slant == other.slant) 0 else 2)
        }

        // Deletes text around the cursor, widening the range so that glyph spans are removed whole.
        @JvmStatic
        fun handleDeleteSurroundingText(
            connection: InputConnection,
            editable: Editable?,
            beforeLength: Int,
            afterLength: Int,
            inCodePoints: Boolean
        ): Boolean {
            // Negative lengths or a missing buffer are refused outright.
            if (editable == null || beforeLength < 0 || afterLength < 0) {
                return false
            }
            val selectionStart = Selection.getSelectionStart(editable)
            val selectionEnd = Selection.getSelectionEnd(editable)
            // Only a collapsed cursor is handled; a real selection or no cursor returns false.
            if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
                return false
            }
            var start: Int
            var end: Int
            if (inCodePoints) {
                // Walk back over code points; -1 marks a bad index or a broken surrogate pair.
                start = selectionStart
                // Counting back 1 code point from the end of a letter followed by an emoji pair,
                // for example index 3, steps to 2 (low surrogate) and then 1 (high surrogate),
                // leaving start at 1.
                var remaining = maxOf(beforeLength, 0)
                if (start < 0 || editable.length < start || remaining < 0) {
                    start = -1
                } else {
                    var expectHigh = false
                    while (remaining > 0) {
                        start--
                        if (start < 0) {
                            // Running off the front is fine unless a low surrogate still waits for
                            // its high half.
                            start = if (expectHigh) -1 else 0
                            break
                        }
                        val c = editable[start]
                        // A low surrogate seen earlier must be preceded by a high one, or the pair
                        // is broken.
                        if (expectHigh) {
                            if (!Character.isHighSurrogate(c)) {
                                start = -1
                                break
                            }
                            remaining--
                            expectHigh = false
                        } else if (!Character.isSurrogate(c)) {
                            remaining--
                        } else if (Character.isHighSurrogate(c)) {
                            // A lone high surrogate met going backwards has no low half after it,
                            // so the range is invalid.
                            start = -1
                            break
                        } else {
                            expectHigh = true
                        }
                    }
                }
                // Walk forward over code points in the same way.
                end = selectionEnd
                var remainingAfter = maxOf(afterLength, 0)
                val textLength = editable.length
                if (end < 0 || textLength < end || remainingAfter < 0) {
                    end = -1
                } else {
                    var expectLow = false
                    while (remainingAfter > 0) {
                        // Reaching the end is fine unless a high surrogate still waits for its low
                        // half.
                        if (end >= textLength) {
                            end = if (expectLow) -1 else textLength
                            break
                        }
                        val c = editable[end]
                        if (expectLow) {
                            if (!Character.isLowSurrogate(c)) {
                                end = -1
                                break
                            }
                            remainingAfter--
                            end++
                            expectLow = false
                        } else if (!Character.isSurrogate(c)) {
                            remainingAfter--
                            end++
                        } else if (Character.isLowSurrogate(c)) {
                            end = -1
                            break
                        } else {
                            // A high surrogate is stepped over, but its code point is counted only
                            // once the low half follows.
                            end++
                            expectLow = true
                        }
                    }
                }
                // Either walk hitting a broken pair cancels the whole deletion.
                if (start == -1 || end == -1) {
                    return false
                }
            } else {
                // The UTF-16 unit counts are simply clamped to the buffer bounds.
                start = maxOf(selectionStart - beforeLength, 0)
                end = minOf(selectionEnd + afterLength, editable.length)
            }
            // Only emoji spans touching the range trigger handling; without one this returns false
            // and deletes nothing.
            val spans = editable.getSpans(start, end, EmojiSpan::class.java)
            if (spans != null && spans.isNotEmpty()) {
                for (span in spans) {
                    val spanStart = editable.getSpanStart(span)
                    val spanEnd = editable.getSpanEnd(span)
                    // Each overlapping span widens the range to its own ends, so an emoji is never
                    // cut in half.
                    start = minOf(spanStart, start)
                    end = maxOf(spanEnd, end)
                }
                // Clamped again because the widened bounds come from span positions rather than
                // the earlier checks.
                val deleteStart = maxOf(start, 0)
                val deleteEnd = minOf(end, editable.length)
                // The deletion is wrapped in a batch edit on the connection.
                connection.beginBatchEdit()
                editable.delete(deleteStart, deleteEnd)
                connection.endBatchEdit()
                return true
            }
            return false
        }

        @JvmStatic
        @Throws(SardineException::class)
        fun listResources(y: okhttp3.Response): ArrayList<DavResource> {
            // The parsed response list also sets the capacity below, as an upper bound on the
            // result.
            val responses: List<Response> = com.google.android.gms.internal.auth.h_2.q(y).response
            val list = ArrayList<DavResource>(responses.size)
            for (response in responses) {
                try {
                    list.add(DavResource(response))
                } catch (e: URISyntaxException) {
                    // A resource whose href is not a valid URI is logged and dropped, so the list
                    // can be shorter than the responses.
                    Log.w("v", "Ignore resource with invalid URI " + response.href)
                }
            }
            return list
        }

    }
}
