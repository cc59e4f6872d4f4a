/*
 * Static helpers, all reached through the companion as JVM statics, that share no state beyond the
 * drawable flag. They cover themed drawable loading, repair of spacing in a PDF page's text,
 * WebDAV response checks, string and file-name helpers, moving WorkManager's database, and packing
 * layout constraints into a Long. getDrawableCompat tries loadDrawableWithTheme first and turns
 * the shared vectorDrawableEnabled flag off after a class-loading failure. drawPdfText tokenizes a
 * page and passes each shown string to applyFillPattern, with Ref holders carrying match state
 * between calls. parseMultistatus checks the status through throwIfNotSuccessful, and
 * packConstraints sizes its fields with requiredBitsForSize.
 */
package com.google.android.gms.internal.auth

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.UserManager
import okhttp3.Response as Response2
import app.notebook.ui.TextRun
import com.tom_roush.pdfbox.pdmodel.PDPage as PdfDocument2
import com.tom_roush.pdfbox.pdmodel.PDDocument as PdfFile
import com.tom_roush.pdfbox.pdmodel.PDResources as PdfFontFactory
import com.tom_roush.pdfbox.pdmodel.common.PDStream
import com.tom_roush.pdfbox.cos.COSArray as FloatList
import com.tom_roush.pdfbox.cos.COSName as PdfName
import com.tom_roush.pdfbox.cos.COSString as PdfStringObject
import com.tom_roush.pdfbox.pdmodel.font.PDType0Font as PdfCompositeFont
import com.tom_roush.pdfbox.pdmodel.font.PDFont as PdfFontRefHolder
import com.tom_roush.pdfbox.contentstream.operator.Operator as PdfOperator
import com.tom_roush.pdfbox.pdfparser.PDFStreamParser as PdfTokenReader
import com.tom_roush.pdfbox.pdfwriter.ContentStreamWriter as PdfContentWriter
import androidx.appcompat.view.ContextThemeWrapper
import app.util4.DiaryFileUtils
import com.thegrizzlylabs.sardineandroid.impl.SardineException
import com.thegrizzlylabs.sardineandroid.model.Multistatus
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.security.MessageDigest
import java.util.IdentityHashMap
import java.util.LinkedHashMap
import java.util.Locale
import kotlin.jvm.internal.Ref
import org.xml.sax.SAXException

abstract class ResourceUtils {

    companion object {

        @JvmField
        @Volatile var flag: Boolean = false

        @JvmField
        var userManager: UserManager? = null

        /**
         * Starts true and is set false for good the first time themed loading hits a
         * NoClassDefFoundError; volatile so every thread sees that switch.
         */
        @JvmField
        @Volatile var vectorDrawableEnabled: Boolean = true

        /**
         * 按给定主题加载 Drawable；主题不为空时先包装 Context。
         */
        @JvmStatic
        fun loadDrawableWithTheme(
            context: Context,
            resId: Int,
            theme: Resources.Theme?
        ): Drawable? {
            var themed = context
            // With no theme the caller's context is used as is; otherwise the wrapper takes the
            // theme's own resource configuration, so resources resolve against that theme's
            // settings.
            if (theme != null) {
                themed = ContextThemeWrapper(context, theme).apply {
                    applyOverrideConfiguration(theme.resources.configuration)
                }
            }
            return DiaryFileUtils.getDrawable(themed, resId)
        }

        /**
         * 加载 Drawable：优先走主题化加载，失败时回退到系统 Resources。
         */
        @JvmStatic
        fun getDrawableCompat(
            sourceContext: Context,
            drawableContext: Context,
            id: Int,
            theme: Resources.Theme?
        ): Drawable? {
            try {
                // Returns straight away on success; each caught failure either falls through to
                // the plain Resources lookup at the end or is handled in its catch.
                if (vectorDrawableEnabled) return loadDrawableWithTheme(drawableContext, id, theme)
            } catch (_: NoClassDefFoundError) {
                // Disables the themed path for all later calls in the process, and this call falls
                // through to the Resources lookup.
                vectorDrawableEnabled = false
            } catch (e: IllegalStateException) {
                // Rethrown when both contexts belong to the same package; for another package's
                // context the platform getDrawable is used instead.
                if (sourceContext.packageName == drawableContext.packageName) throw e
                return drawableContext.getDrawable(id)
            } catch (_: Resources.NotFoundException) {
            }
            // An explicit theme wins; otherwise the drawable context's own theme is used, for the
            // not-found case and the disabled case alike.
            val t = theme ?: drawableContext.theme
            return drawableContext.resources.getDrawable(id, t)
        }

        /**
         * 在页面内容流中为目标文本补齐缺失的空格，有改动时写回新的内容流。
         */
        @JvmStatic
        @Throws(IOException::class)
        fun drawPdfText(
            file: PdfFile,
            page: PdfDocument2,
            s: String
        ) {
            // Without a space in the target there is nothing to insert, so the page stays
            // untouched.
            if (!s.contains(' ')) return

            // Shared match state for applyFillPattern: cur is the position in the target code
            // points, isStart stays true while matching holds, dirty records any edit, and
            // lastTextRun is the previous string shown.
            val str = s.codePoints().toArray()
            val cur = Ref.IntRef()
            val isStart = Ref.BooleanRef()
            isStart.element = true
            val dirty = Ref.BooleanRef()
            val lastTextRun = Ref.ObjectRef<TextRun?>()
            val fontFactory = PdfFontFactory(page.resources.cosObject)
            // Caching fonts by resource name hands back the same font object for a repeated Tf,
            // which the identity-keyed space-glyph cache relies on.
            val fontRefs = LinkedHashMap<PdfName, PdfFontRefHolder>()
            val stack = ArrayList<PdfFontRefHolder?>()
            val spaceGlyph = IdentityHashMap<PdfFontRefHolder, ByteArray?>()
            val reader = PdfTokenReader(page)
            var token: Any?
            do {
                // Reads every token up front so operators can look back at their operands by index
                // and the list can be written out again.
                token = reader.parseNextToken()
                if (token != null) reader.tokens.add(token)
            } while (token != null)
            val operands = reader.tokens

            var currentFont: PdfFontRefHolder? = null
            for ((i, operand) in operands.withIndex()) {
                if (operand !is PdfOperator) continue
                when (operand.name) {
                    "Tf" -> {
                        // Tf takes a font name and a size, so the name sits two tokens back; an
                        // unreadable name leaves no current font, and its strings are skipped.
                        val f = operands.getOrNull(i - 2) as? PdfName
                        currentFont = if (f != null) fontRefs.getOrPut(f) { fontFactory.getFont(f) } else null
                    }

                    "Tj" -> {
                        val text = operands.getOrNull(i - 1) as? PdfStringObject
                        val font = currentFont
                        if (text != null && font != null) {
                            applyFillPattern(isStart, cur, str, lastTextRun, spaceGlyph, dirty, text, font)
                        }
                    }

                    "TJ" -> {
                        // TJ's array mixes strings and kerning numbers; only the strings are
                        // matched, in order, against the target.
                        val a1 = operands.getOrNull(i - 1) as? FloatList
                        if (a1 != null) {
                            for (item in a1) {
                                if (item is PdfStringObject) {
                                    val font = currentFont
                                    if (font != null) {
                                        applyFillPattern(isStart, cur, str, lastTextRun, spaceGlyph, dirty, item, font)
                                    }
                                }
                            }
                        }
                    }

                    "q" -> stack.add(currentFont)
                    "Q" -> {
                        // Q restores the font saved by the matching q; an unbalanced Q leaves the
                        // current font as it is.
                        if (stack.isNotEmpty()) currentFont = stack.removeAt(stack.lastIndex)
                    }

                    "ET" -> {
                        // Only a run that ended its text object is marked, and only marked runs
                        // may receive padding spaces in applyFillPattern.
                        lastTextRun.element?.dirty = true
                    }
                }
            }
            // With no edits the original contents stay in place and nothing is rewritten.
            if (!dirty.element) return
            // 把修改后的内容流替换回去
            // A stream made for the document is released with it.
            val streamObj = PDStream(file)

            // The edited tokens, including any lengthened strings, are written Flate-compressed
            // into a new stream, which then replaces the page contents.
            val os = streamObj.createOutputStream(PdfName.FLATE_DECODE)
            os.use {
                val writer = PdfContentWriter(it)
                for (op in operands) writer.writeTokens(op)
            }
            page.setContents(streamObj)
        }

        /**
         * 按字体解码文本并与目标码点比对；文本段开头缺少的空格补到上一段文本末尾。
         */
        @JvmStatic
        @Throws(IOException::class)
        fun applyFillPattern(
            flag1: Ref.BooleanRef,
            index: Ref.IntRef,
            codePoints: IntArray,
            textRun: Ref.ObjectRef<TextRun?>,
            map: IdentityHashMap<PdfFontRefHolder, ByteArray?>,
            flag2: Ref.BooleanRef,
            r: PdfStringObject,
            n: PdfFontRefHolder
        ) {
            val stream = ByteArrayInputStream(r.getBytes())
            var isFirst = true
            // Stops at the end of the string's bytes, once matching has failed anywhere on the
            // page, or when the whole target has been consumed.
            while (stream.available() > 0 && flag1.element && index.element < codePoints.size) {
                // readCode takes one or more bytes depending on the font; a code with no Unicode
                // mapping makes the rest of the page unmatchable.
                val s = n.toUnicode(n.readCode(stream))
                if (s == null) {
                    flag1.element = false
                    break
                }

                for (codePoint in s.codePoints().toArray()) {
                    if (index.element >= codePoints.size) break
                    // An equal code point advances the target; whitespace in the PDF that the
                    // target lacks is passed over without advancing.
                    if (codePoint == codePoints[index.element]) {
                        index.element++
                    } else if (!Character.isWhitespace(codePoint)) {
                        // A visible glyph that differs may still match after spaces in the target,
                        // so those spaces are skipped; if the next target code point is still
                        // different, matching stops.
                        val start = index.element
                        while (index.element < codePoints.size &&
                            Character.isWhitespace(codePoints[index.element])
                        ) {
                            index.element++
                        }
                        val end = index.element
                        if (end >= codePoints.size || codePoints[end] != codePoint) {
                            flag1.element = false
                            break
                        }
                        val skipped = end - start
                        val run = textRun.element
                        // Padding happens only when the gap falls before the first glyph of this
                        // string and consists solely of code point 32. For target "a b" with runs
                        // "a" then "b", skipped is 1 and one space goes after "a".
                        if (isFirst && skipped > 0 && (start until end).all { codePoints[it] == 32 }) {
                            if (run != null && run.dirty) {
                                val font = run.font
                                val spaceBytes: ByteArray?
                                if (!map.containsKey(font)) {
                                    // Looks for a single-byte code that maps to a space; composite
                                    // fonts get a two-byte code with a zero high byte. A miss is
                                    // cached as null, which containsKey tells apart from an
                                    // unchecked font.
                                    val code = (0..255).firstOrNull { font.toUnicode(it) == " " }
                                    spaceBytes = if (code != null) {
                                        if (font is PdfCompositeFont) {
                                            byteArrayOf(0, code.toByte())
                                        } else {
                                            byteArrayOf(code.toByte())
                                        }
                                    } else {
                                        null
                                    }
                                    map[font] = spaceBytes
                                } else {
                                    spaceBytes = map[font]
                                }
                                if (spaceBytes != null) {
                                    val msg = run.text
                                    val b1 = msg.getBytes()
                                    // The space code repeats once per skipped space: two skipped
                                    // spaces with bytes {0, c} give {0, c, 0, c}.
                                    val size = skipped * spaceBytes.size
                                    val b2 = ByteArray(size)
                                    for (i4 in 0 until size) {
                                        b2[i4] = spaceBytes[i4 % spaceBytes.size]
                                    }
                                    msg.setValue((b1 + b2).clone())
                                    // Marks the page for rewriting in drawPdfText.
                                    flag2.element = true
                                }
                            }
                        }
                        // Consumes the target code point that matched this glyph after the skipped
                        // spaces.
                        index.element++
                    }
                    // Any glyph decoded after the first one no longer counts as the start of the
                    // string.
                    isFirst = false
                }
            }
            // This string becomes the run that a later gap can pad, whether or not it matched.
            textRun.element = TextRun(r, n)
        }

        /**
         * 转为英文小写，null 返回空串。
         */
        @JvmStatic
        fun String?.toLowerCaseOrEmpty(): String = this?.lowercase(Locale.ENGLISH) ?: ""

        /**
         * HTTP 响应不成功时抛出 SardineException。
         */
        @JvmStatic
        fun throwIfNotSuccessful(response: Response2) {
            // OkHttp treats codes 200 through 299 as successful; any other code raises the
            // exception with the request URL, code and message.
            if (!response.isSuccessful) {
                throw SardineException(
                    "Error contacting " + response.request.url,
                    response.code,
                    response.message
                )
            }
        }

        /**
         * 解析 WebDAV 目录列表响应。
         */
        @JvmStatic
        @Throws(SardineException::class)
        fun parseMultistatus(response: Response2): Multistatus {
            throwIfNotSuccessful(response)
            // A successful response with no body is still an error.
            val g = response.body
                ?: throw SardineException("No entity found in response", response.code, response.message)
            val inputStream = g.byteStream()
            return try {
                Multistatus.parse(inputStream)
            } catch (e: SAXException) {
                // SAX parse errors are rethrown unchecked; any other failure while parsing becomes
                // an IOException.
                throw RuntimeException(e.message, e)
            } catch (e: Exception) {
                throw IOException("Not a valid DAV response", e)
            }
        }

        /**
         * 小写后去掉首尾空白。
         */
        @JvmStatic
        fun String?.normalizeLowerTrim(): String = toLowerCaseOrEmpty().trim { it <= ' ' }

        /**
         * 文件名是否属于 baseName（含 "-" 后缀及 "C_" 前缀的变体）。
         */
        @JvmStatic
        fun String.isBaseNameMatch(baseName: String): Boolean =
            this == baseName ||
            this.startsWith("$baseName-") ||
            this == "C_$baseName" ||
            this.startsWith("C_$baseName-") ||
            this.startsWith("C_${baseName}_")

        /**
         * 计算 MD5，返回十六进制字符串。
         */
        @JvmStatic
        fun ByteArray.md5Hex(): String =
            MessageDigest.getInstance("MD5").digest(this).joinToString("") { "%02x".format(it) }

        /**
         * 迁移旧版 WorkDatabase 到 noBackupFiles 目录。
         */
        @JvmStatic
        fun migrateWorkDatabase(context: Context) {
            val oldDb = context.getDatabasePath("androidx.work.workdb")
            // Returns without logging when there is no database in the old location.
            if (!oldDb.exists()) return

            androidx.work.Logger.get()
                .debug(
                    androidx.work.Logger.tagWithPrefix("WrkDbPathHelper"),
                    "Migrating WorkDatabase to the no-backup directory"
                )

            val oldDbFile = context.getDatabasePath("androidx.work.workdb")
            val newDbFile = File(context.noBackupFilesDir, "androidx.work.workdb")

            // buildMap keeps insertion order, so the journal, shm and wal files move before the
            // main database file.
            val migrationMap = buildMap {
                for (suffix in arrayOf("-journal", "-shm", "-wal")) {
                    put(File("${oldDbFile.path}$suffix"), File("${newDbFile.path}$suffix"))
                }
                put(oldDbFile, newDbFile)
            }

            for ((src, dst) in migrationMap) {
                if (!src.exists()) continue
                // An existing target is overwritten by the rename after a warning; source files
                // that don't exist are skipped.
                if (dst.exists()) {
                    androidx.work.Logger.get()
                        .warning(androidx.work.Logger.tagWithPrefix("WrkDbPathHelper"), "Over-writing contents of $dst")
                }
                // The outcome of each rename is logged; a failed rename is not retried and throws
                // nothing.
                val msg =
                    if (src.renameTo(dst)) "Migrated ${src}to $dst"
                    else "Renaming $src to $dst failed"
                androidx.work.Logger.get()
                    .debug(androidx.work.Logger.tagWithPrefix("WrkDbPathHelper"), msg)
            }
        }

        /**
         * 打包约束（minWidth / maxWidth / minHeight / maxHeight）为一个 Long。
         * 宽度所需的 bit 数（13 / 15 / 16 / 18）决定字段布局。
         */
        @JvmStatic
        fun packConstraints(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int): Long {
            require(maxWidth >= minWidth) { "maxWidth($maxWidth) must be >= than minWidth($minWidth)" }
            require(maxHeight >= minHeight) { "maxHeight($maxHeight) must be >= than minHeight($minHeight)" }
            require(minWidth >= 0 && minHeight >= 0) {
                "minWidth($minWidth) and minHeight($minHeight) must be >= 0"
            }

            // An unbounded maximum is sized by its minimum instead, so Int.MAX_VALUE does not on
            // its own exceed the bit budget.
            var heightForBits = maxHeight
            if (maxHeight == Int.MAX_VALUE) heightForBits = minHeight

            val heightBits = requiredBitsForSize(heightForBits)

            var widthForBits = maxWidth
            if (maxWidth == Int.MAX_VALUE) widthForBits = minWidth

            val widthBits = requiredBitsForSize(widthForBits)

            // Width and height must fit in 31 bits together: a width of 5000 needs 13 and a height
            // of 40000 needs 16, total 29, which passes. A size of 262143 or more gives 255 and
            // always fails.
            require(heightBits + widthBits <= 31) {
                "Can't represent a width of $widthForBits and height of $heightForBits in Constraints"
            }

            // max + 1，溢出为负时取 0
            val widthPlusOne = maxWidth + 1
            // The shift copies the sign bit, so the mask clears a negative sum: 100 is stored as
            // 101, while Int.MAX_VALUE wraps to Int.MIN_VALUE and is stored as 0.
            val maxWidthOr = widthPlusOne and (widthPlusOne shr 31).inv()

            val heightPlusOne = maxHeight + 1
            val maxHeightOr = heightPlusOne and (heightPlusOne shr 31).inv()

            // 计算字段布局
            val layoutIndex = when (widthBits) {
                // The width bit count picks a layout index from 0 to 3; any other count falls back
                // to 0.
                13 -> 0
                18 -> 3
                15 -> 1
                16 -> 2
                else -> 0
            }

            // Index 0 gives shift 0, 1 gives 2, 2 gives 3 and 3 gives 5, so minHeight starts at
            // bit 15 plus shift and the stored maxHeight at bit 46 plus shift.
            val shift = ((layoutIndex and 2) shr 1) * 3 + ((layoutIndex and 1) shl 1)

            // maxWidth plus one sits from bit 33, minWidth from bit 2, and the layout index in the
            // low two bits.
            return (maxWidthOr.toLong() shl 33) or
                    (layoutIndex.toLong() or (minWidth.toLong() shl 2)) or
                    (minHeight.toLong() shl (shift + 15)) or
                    (maxHeightOr.toLong() shl (shift + 46))
        }

        /**
         * 无约束的默认 packConstraints。
         */
        @JvmStatic
        fun unboundedConstraints(): Long =
            packConstraints(0, Int.MAX_VALUE, 0, Int.MAX_VALUE)

        /**
         * 计算存储 size 所需的 bit 数。
         */
        @JvmStatic
        fun requiredBitsForSize(size: Int): Int = when {
            // The thresholds are tested in increasing order, so the smallest width that fits wins.
            size < 8191 -> 13
            size < 32767 -> 15
            size < 65535 -> 16
            size < 262143 -> 18
            else -> 255
        }

        /**
         * 静默地将异常堆栈写入字符串。
         */
        @JvmStatic
        fun Throwable.printStackTraceQuietly() {
            // Any Throwable raised while rendering the trace is swallowed, and the rendered text
            // is neither returned nor logged.
            try {
                val sw = StringWriter()
                printStackTrace(PrintWriter(sw))
                sw.toString()
            } catch (_: Throwable) {
            }
        }
    }
}
