/*
 * Static helpers, exposed as Java static methods through @JvmStatic, for icon sizing from screen
 * metrics, whitespace trimming, HTTP status-line parsing, single-column content-resolver queries,
 * OpenGL matrix tweaks and recovery of a diary directory replaced through sibling staging
 * directories. The staging helpers share one naming scheme, and recoverDirectory reads the pending
 * journal before choosing which directory survives, removing the journal last. The cursor helpers
 * close through closeQuietly and turn failures into a logged default. showChallengeDayNum shows a
 * ChallengeFragment, then colors its views from the theme and reveals day cards by count.
 */
package app.util4

import android.content.Context
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.net.Uri
import android.opengl.Matrix
import android.text.Spannable
import android.text.SpannableStringBuilder
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.model.WorkSpec as p_2
import app.launch.BaseActivity
import app.notebook.ui.PaperRenderer
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.timelock.ChallengeFragment
import app.timelock.ChallengeActionCallback
import com.drake.spannable.span.ColorSpan
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.application.LockTimeApplication
import okhttp3.internal.http.StatusLine as HmacState
import okhttp3.Protocol
import org.bouncycastle.pqc.crypto.lms.LMOtsParameters as OneTimeParameters
import org.bouncycastle.pqc.crypto.lms.LMSigParameters as TreeParameters
import org.bouncycastle.pqc.crypto.lms.LMSPrivateKeyParameters as TreePrivateKey
import spans.SpanUtils
import app.util5.AppUtils.Companion.setGone
import app.util5.AppUtils.Companion.setVisible
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.ProtocolException
import java.nio.file.Files
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

object DiaryFileUtils {

    @JvmStatic
    fun getIconSize(context: Context): Int {
        val r = context.resources
        val displayMetrics = r.displayMetrics
        val density = displayMetrics.density

        // The shorter screen side in dp, capped at 560. Example: 1080x2400 px at density 2.75
        // gives about 392.7 dp.
        var screenMinDim = min(displayMetrics.widthPixels, displayMetrics.heightPixels) / density
        if (screenMinDim > 560) {
            screenMinDim = 560f
        }

        // Converted back to pixels: (392.7 - 63) / 2 * 2.75 is about 453 px for the example above.
        val maxPetSizeDelta = (screenMinDim - 63) / 2 * density


        // Scored once per orientation, so each screen side takes a turn as the paper width.
        val screenWidthScore = computeScreenScore(
            displayMetrics.widthPixels,
            density,
            displayMetrics.heightPixels
        )
        val screenLongEdgeScore = computeScreenScore(
            displayMetrics.heightPixels,
            density,
            displayMetrics.widthPixels
        )
        val idealSize =
            max(screenWidthScore, max(screenLongEdgeScore, maxPetSizeDelta.toDouble()))


        val preferredSizes = listOf(512, 768, 1024, 1280, 1536, 2048)
        // Example: an ideal of 900 picks 1024. An ideal of 2100 matches no entry, so ceil gives
        // 2100.
        val bestSize = preferredSizes.firstOrNull { it >= idealSize }
        return bestSize ?: ceil(idealSize).toInt()
    }

    @JvmStatic
    fun computeScreenScore(screenDim: Int, density: Float, otherScreenDim: Int): Double {
        val paperRect = PaperRenderer.computeDefaultPaperRect(
            (screenDim / density),
            ((otherScreenDim / density) - 144).coerceAtLeast(1.0f),
            (screenDim / density) >= 600f && screenDim > otherScreenDim,
            12
        )
        val paperWidth = paperRect.width().toDouble()
        val paperHeight = paperRect.height()

        val petSizeMultiplier = 0.7
        val virtualPaperHeight = 0.1268965517241379 * paperWidth * petSizeMultiplier * 0.018 + paperHeight
        val daySpace = 24 - 1
        // The day term grows with paper width only above 360. A paper width of 720 doubles it to 2
        // * 23 = 46, while any width up to 360 keeps it at 23.
        return ((virtualPaperHeight + 1.0f * max(1.0, paperWidth / 360.0) * daySpace) / 1.4 * density / (24 * 5.5 / 140)) * 1.08
    }

    @JvmStatic
    fun toModel(entity: p_2): WorkGenerationalId {
        // Carries over only the id and generation of the spec.
        return WorkGenerationalId(entity.id, entity.generation)
    }

    @JvmStatic
    fun getDrawable(context: Context, resId: Int): Drawable? {
        return AppCompatResources.getDrawable(context, resId)
    }

    @JvmStatic
    fun formatLogPrefix(type: Int, id: Int): String {
        // Only 64, 128 and 192 have their own label, and every other value, including 0, falls
        // back to UNIVERSAL. Example: type 128, id 5 gives "[CONTEXT 5]".
        val display: String = when (type) {
            64 -> "[APPLICATION "
            128 -> "[CONTEXT "
            192 -> "[PRIVATE "
            else -> "[UNIVERSAL "
        }
        return "$display$id]"
    }

    @JvmStatic
    fun isNotBlank(text: String): Boolean {
        // True when at least one character is outside the whitespace set used by trimWhitespace.
        return trimWhitespace(text).length > 0
    }

    // Trims leading and trailing whitespace characters.
    @JvmStatic
    fun trimWhitespace(text: String): String {
        // Scans in two phases: start moves forward to the first non-whitespace character, then end
        // moves back to the last one.
        var end = text.length - 1
        var start = 0
        var startFound = false
        while (start <= end) {
            val ch = text[if (!startFound) start else end]
            // Covers tab through carriage return, the range up to space, and several Unicode space
            // and separator characters.
            val isWhitespace = ch in '\t'..'\r' || ch in '\u001c'..' ' || ch == '\u0085'
                    || ch == '\u00a0' || ch == '\u1680' || ch in '\u2000'..'\u200b'
                    || ch == '\u2028' || ch == '\u2029' || ch == '\u202f' || ch == '\u205f'
                    || ch == '\u3000'
            if (!startFound) {
                if (!isWhitespace) {
                    startFound = true
                } else {
                    start++
                }
            } else {
                if (!isWhitespace) {
                    break
                }
                end--
            }
        }
        // Example: "  ab \n" stops with start 2 and end 3 and returns "ab". An all-whitespace
        // string leaves start at the length and end one below it, so the result is empty, as it is
        // for an empty input.
        return text.subSequence(start, end + 1).toString()
    }

    @JvmStatic
    @Throws(ProtocolException::class)
    fun parseStatusLine(statusLine: String): HmacState {
        val codeStart: Int
        val protocol: Protocol
        if (statusLine.startsWith("HTTP/1.")) {
            codeStart = 9
            // Index 8 must be the space after the version, and the minor digit at index 7 picks
            // the protocol.
            if (statusLine.length < 9 || statusLine[8] != ' ') {
                throw ProtocolException("Unexpected status line: $statusLine")
            }
            protocol = when (statusLine[7] - '0') {
                0 -> Protocol.HTTP_1_0
                1 -> Protocol.HTTP_1_1
                else -> throw ProtocolException("Unexpected status line: $statusLine")
            }
        } else {
            if (!statusLine.startsWith("")) {
                throw ProtocolException("Unexpected status line: $statusLine")
            }
            // Once the prefix check passes, the line is read as HTTP/1.0 with the code starting at
            // index 4.
            protocol = Protocol.HTTP_1_0
            codeStart = 4
        }
        val codeEnd = codeStart + 3
        if (statusLine.length < codeEnd) {
            throw ProtocolException("Unexpected status line: $statusLine")
        }
        // A non-numeric three-character code becomes a ProtocolException instead of leaking a
        // NumberFormatException.
        val code = try {
            statusLine.substring(codeStart, codeEnd).toInt()
        } catch (e: NumberFormatException) {
            throw ProtocolException("Unexpected status line: $statusLine")
        }
        val message = if (statusLine.length > codeEnd) {
            if (statusLine[codeEnd] != ' ') {
                throw ProtocolException("Unexpected status line: $statusLine")
            }
            // codeStart + 4 is the character after the separating space that was just checked.
            statusLine.substring(codeStart + 4)
        } else {
            ""
        }
        return HmacState(protocol, code, message)
    }

    @JvmStatic
    fun queryStringColumn(context: Context, uri: Uri, column: String): String? {
        val resolver = context.contentResolver
        var c: Cursor? = null
        try {
            val cursorColumn = arrayOf(column)
            c = resolver.query(uri, cursorColumn, null, null, null)
            // A null cursor fails at the !! and is handled like any other failure: it is logged
            // and null is returned.
            if (c!!.moveToFirst() && !c.isNull(0)) {
                return c.getString(0)
            }
        } catch (e: java.lang.Exception) {
            android.util.Log.w("DocumentFile", "Failed query: " + e)
        } finally {
            closeQuietly(c)
        }
        return null
    }

    @JvmStatic
    fun queryLongColumn(context: Context, uri: Uri, column: String): Long {
        val resolver = context.contentResolver
        var c: Cursor? = null
        try {
            c = resolver.query(uri, arrayOf(column), null, null, null)
            if (!c!!.moveToFirst() || c.isNull(0)) {
                return 0L
            }
            return c.getLong(0)
        } catch (e: Exception) {
            android.util.Log.w("DocumentFile", "Failed query: " + e)
            return 0L
        } finally {
            closeQuietly(c)
        }
    }

    @JvmStatic
    fun closeQuietly(closeable: Cursor?) {
        try {
            closeable?.close()
        } catch (rethrown: RuntimeException) {
            throw rethrown
        } catch (ignored: Exception) {
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun moveAtomically(from: File, to: File) {
        // ATOMIC_MOVE either moves in one step or throws, for example
        // AtomicMoveNotSupportedException across file systems. This is what lets recoverDirectory
        // swap directories without leaving a half-copied one.
        java.nio.file.Files.move(
            from.toPath(),
            to.toPath(),
            java.nio.file.StandardCopyOption.ATOMIC_MOVE
        )
    }

    @JvmStatic
    fun createHasher(
        params: TreeParameters,
        otsParams: OneTimeParameters,
        q: Int,
        keys: ByteArray,
        rootSeed: ByteArray?
    ): TreePrivateKey {
        rootSeed?.let {
            if (it.size >= 32) {
                // The fifth argument is 2 to the tree height, so a height of 5 gives 32.
                return TreePrivateKey(params, otsParams, q, keys, 1 shl params.height, rootSeed)
            }
        }
        throw IllegalArgumentException("root seed is less than 32")
    }

    @JvmStatic
    fun setRotationMatrix(angle: Float, m: FloatArray) {
        Matrix.translateM(m, 0, 1f / 2f, 1f / 2f, 0f)
        Matrix.rotateM(m, 0, angle, 0F, 0F, 1.0f)
        Matrix.translateM(m, 0, -1f / 2f, -1f / 2f, 0f)
    }

    @JvmStatic
    fun flipMatrixVertically(m: FloatArray) {
        Matrix.translateM(m, 0, 0f, 1f / 2f, 0f)
        Matrix.scaleM(m, 0, 1f, -1f, 1f)
        Matrix.translateM(m, 0, -0f, -1f / 2f, 0f)
    }

    @JvmStatic
    fun documentExists(context: Context, uri: Uri): Boolean {
        val resolver = context.contentResolver
        var c: Cursor? = null
        try {
            c = resolver.query(uri, arrayOf("document_id"), null, null, null)
            return c!!.count > 0
        } catch (e: Exception) {
            android.util.Log.w("DocumentFile", "Failed query: " + e)
            return false
        } finally {
            closeQuietly(c)
        }
    }

    @JvmStatic
    fun getIncomingDir(directory: File): File {
        // Example: /a/diary gives /a/.diary.directory-incoming, a hidden sibling in the same
        // parent.
        return File(
            directory.getParentFile(),
            "." + directory.getName() + ".directory-incoming"
        )
    }

    // Journal file of a pending directory commit.
    @JvmStatic
    fun getPendingDir(directory: File): File {
        return File(
            directory.getParentFile(),
            "." + directory.getName() + ".directory-pending"
        )
    }

    @JvmStatic
    fun getPreviousDir(directory: File): File {
        return File(
            directory.getParentFile(),
            "." + directory.getName() + ".directory-previous"
        )
    }

    @JvmStatic
    fun recoverDirectory(directory: File, expectedPreviousModifiedTime: Long?) {
        val pendingDir = getPendingDir(directory)
        if (!pendingDir.exists()) {
            return
        }
        var previousModifiedTime: Long
        var shouldRecoverFiles: Boolean
        // use closes the journal stream before any deletion below.
        DataInputStream(FileInputStream(pendingDir).buffered()).use { data ->
            val magic = data.readUTF()
            if (magic != "LockTimeDiaryDirectoryCommit1") {
                throw IllegalArgumentException("Invalid downloaded diary journal")
            }
            previousModifiedTime = data.readLong()
            shouldRecoverFiles = data.readBoolean()
            if (previousModifiedTime < 0 || data.read() != -1) {
                throw IllegalArgumentException("Invalid downloaded diary journal data")
            }
        }
        // A matching time with the directory present means the new contents stand, so only the
        // backup is dropped. A null expected time never takes this branch.
        if (expectedPreviousModifiedTime != null
            && expectedPreviousModifiedTime == previousModifiedTime
            && directory.isDirectory()
        ) {

            deleteStagingDir(getPreviousDir(directory))
        } else if (shouldRecoverFiles) {
            // Without a backup, the current directory is kept only if it exists. Otherwise
            // recovery stops, and the journal stays for a later attempt.
            if (getPreviousDir(directory).exists()) {
                // Restore the previous directory in place of the current one.
                deleteStagingDir(directory)
                moveAtomically(getPreviousDir(directory), directory)
            } else if (!directory.isDirectory()) {
                throw IllegalStateException("Original diary directory is missing")
            }
        } else {
            // With no recovery requested and no matching time, the directory itself is removed.
            deleteStagingDir(directory)
        }
        deleteStagingDir(getIncomingDir(directory))
        // The journal is deleted last, so a failure at any earlier step leaves it in place and the
        // next call repeats the recovery.
        Files.deleteIfExists(pendingDir.toPath())
    }

    @JvmStatic
    @Throws(IOException::class)
    fun deleteStagingDir(stagingDir: File) {
        // A missing directory is a no-op. deleteRecursively can remove part of the tree before it
        // returns false.
        if (stagingDir.exists() && !stagingDir.deleteRecursively()) {
            throw IOException("Unable to remove diary staging directory")
        }
    }

    // The transition theme when it is a ThemeColors, else the current theme.
    private fun currentThemeColors(): ThemeColors {
        return (ThemeTransitionManager.currentTheme() as? ThemeColors)
            ?: ThemeManager.getCurrentTheme()
    }

    @JvmStatic
    fun showChallengeDayNum(
        activity: AppCompatActivity,
        targetDayNum: Int,
        curDayNum: Int,
        start: ChallengeActionCallback
    ) {
        val params = "activity:$activity targetDayNum:$targetDayNum,curDayNum:$curDayNum"
        android.util.Log.i(
            "ChallengeDayNumDialogFragment",
            "${Thread.currentThread().name}:$params"
        )
        if (activity.isFinishing || (activity is BaseActivity && (activity as BaseActivity).paused) ) {
            return
        }
        val fragment = ChallengeFragment()
        // showNow runs the transaction at once, before the callback and the bindings are set
        // below.
        fragment.showNow(activity.supportFragmentManager, "ChallengeDayNumDialogFragment")
        fragment.host = start
        // Throws if the application context has not been set.
        val context = LockTimeApplication.appContext!!
        val formatTitle =
            java.lang.String.format(context.getString(R.string.end_randomtime), "$targetDayNum")

        // Color every "{targetDayNum}" occurrence in the title.
        var title: CharSequence = formatTitle
        // Matches the literal text {N} for the target day, for example "{3}". The escaping keeps
        // the braces from being read as regex syntax.
        val matches = Regex(Regex.escape("{$targetDayNum}")).findAll(formatTitle)
        if (matches.count() != 0) {
            var spannable: Spannable = formatTitle as? Spannable ?: SpannableStringBuilder(formatTitle)
            // offset records how much earlier replacements changed the length, so later match
            // positions, taken from the unmodified title, still line up.
            var offset = 0
            for (match in matches) {
                val range = match.range
                val span: Any = ColorSpan(currentThemeColors().weekdayColor)
                if (span is List<*>) {
                    for (o in span) {
                        if (o == null) {
                            continue
                        }
                        SpanUtils.applySpan(spannable, o, range.first, range.last + 1)
                    }
                    continue
                }
                if (span is Array<*>) {
                    for (o in span) {
                        if (o != null) {
                            SpanUtils.applySpan(spannable, o, range.first, range.last + 1)
                        }
                    }
                    continue
                }
                if (span is CharSequence) {
                    match.groupValues.subList(1, match.groupValues.size)
                    val length = match.value.length
                    if (spannable !is SpannableStringBuilder) {
                        spannable = SpannableStringBuilder(spannable)
                    }
                    val builder = spannable as SpannableStringBuilder
                    val begin = range.first + offset
                    builder.replace(begin, begin + length, span)
                    // Example: replacing the 3-character "{3}" with a 5-character sequence adds 2
                    // to offset.
                    offset += span.length - length
                    continue
                }
                SpanUtils.applySpan(spannable, span, range.first, range.last + 1)
            }
            title = spannable
        }

        android.util.Log.i(
            "ChallengeDayNumDialogFragment",
            Thread.currentThread().name + ":" + "initConfig formatTitle:" + formatTitle
        )
        fragment.binding?.titleText?.text = title
        // Each call to currentThemeColors reads the theme again, so every color comes from
        // whatever theme is active at that moment.
        fragment.binding?.containerCard?.setCardBackgroundColor(
            currentThemeColors().baseColor
        )
        fragment.binding?.actionText?.setTextColor(currentThemeColors().rippleColor)
        fragment.binding?.innerCard?.setCardBackgroundColor(
            currentThemeColors().strokeColor
        )
        fragment.binding?.titleText?.setTextColor(currentThemeColors().subtitleColor)
        fragment.binding?.subtitleText?.setTextColor(currentThemeColors().subtitleColor)
        // All five cards are hidden first, so only the ones revealed below stay visible.
        fragment.binding?.dayCard1?.setGone()
        fragment.binding?.dayCard2?.setGone()
        fragment.binding?.dayCard3?.setGone()
        fragment.binding?.dayCard4?.setGone()
        fragment.binding?.dayCard5?.setGone()
        // Reveals the first targetDayNum cards. Indexes above 5 match no card, and a value below 1
        // reveals none.
        for (index in 1..targetDayNum) {
            when (index) {
                1 -> fragment.binding?.dayCard1?.setVisible()
                2 -> fragment.binding?.dayCard2?.setVisible()
                3 -> fragment.binding?.dayCard3?.setVisible()
                4 -> fragment.binding?.dayCard4?.setVisible()
                5 -> fragment.binding?.dayCard5?.setVisible()
            }
        }
        for (index in 1..curDayNum) {
            val dragView = when (index) {
                1 -> fragment.binding?.dayCard1
                2 -> fragment.binding?.dayCard2
                3 -> fragment.binding?.dayCard3
                4 -> fragment.binding?.dayCard4
                5 -> fragment.binding?.dayCard5
                else -> fragment.binding?.dayCard5
            }
            // Indexes past 5 are skipped, so dayCard5 is colored only once. Example: target 3 with
            // current 2 shows cards 1 to 3 and colors cards 1 and 2 with baseColor.
            if (index in 1..5) {
                dragView?.setCardBackgroundColor(
                    currentThemeColors().baseColor
                )
            }
        }
    }
}

// The tree height of LMS parameters: a tree has 2^height leaves.
private val TreeParameters.height: Int get() = h

// BaseActivity keeps its paused flag private: read here from its lifecycle, the activity counts as
// paused whenever it is not resumed (so the dialog is never shown on a screen that is not in front).
private val BaseActivity.paused: Boolean
    get() = !lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)
