package com.google.android.gms.internal.auth

import android.content.Context
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.drawable.Drawable
import android.os.UserManager
import app.codec.StringDecoder
import app.common2.ProbeSupplier
import crypto.request.ValueSupplier
import app.config.AppConfig
import app.data.ActivityEntry
import app.data.ApplicationEntry
import app.data.Attachment
import app.data.Bookmark
import app.data.ChangeBuffers
import app.data.ChapterRecord
import app.data.PermissionEntry
import app.data.query.DatabaseQueryCallable
import app.data.query.QueryCache
import app.diary.importer.CommonUtils
import app.grid.GridCell
import app.manifest.ManifestInfo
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
import app.wrap.FilePathSource
import com.adobe.xmp.XMPException
import com.google.android.gms.internal.measurement.zzlh
import com.lp.diary.time.lock.feature.sync.SyncFileNames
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
import java.util.Properties
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import org.xml.sax.SAXException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import util.ResourceSupplier

abstract class ResourceUtils : ResourceSupplier {

    companion object {

        @JvmField
        @Volatile var flag: Boolean = false

        @JvmField
        var userManager: UserManager? = null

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
            if (theme != null) {
                // The wrapper takes the theme's configuration, so resources resolve against the
                // theme's resources rather than the plain context.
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
                // The themed path is tried only while vectorDrawableEnabled holds.
                if (vectorDrawableEnabled) return loadDrawableWithTheme(drawableContext, id, theme)
            } catch (_: NoClassDefFoundError) {
                // A missing class disables the themed path for every later call, since the flag is
                // a shared static.
                vectorDrawableEnabled = false
            } catch (e: IllegalStateException) {
                // For a context of another package, an IllegalStateException falls back to that
                // context's own getDrawable; for the same package it propagates.
                if (sourceContext.packageName == drawableContext.packageName) throw e
                return drawableContext.getDrawable(id)
            } catch (_: Resources.NotFoundException) {
            }
            // Reached when the themed path is disabled or did not find the resource; without a
            // given theme, the context's own theme is used.
            val t = theme ?: drawableContext.theme
            return drawableContext.resources.getDrawable(id, t)
        }

        /**
         * 解析 APK 的 AndroidManifest.xml。
         */
        @Throws(IOException::class, XmlPullParserException::class)
        @JvmStatic
        fun parseManifest(sourceContext: Context, cookie: Int): ManifestInfo {
            val result = ManifestInfo(1)
            sourceContext.assets.openXmlResourceParser(
                cookie,
                "AndroidManifest.xml"
            ).use { parser ->
                do {
                    // The do-while handles the current event first, then advances until
                    // END_DOCUMENT. The sub-parsers below read up to their own end tag, so tags
                    // nested in activities, services and receivers are not seen again here.
                    if (parser.eventType == XmlPullParser.START_TAG) {
                        val name = parser.name
                        if (android.text.TextUtils.equals("manifest", name)) {
                            result.packageName = parser.getAttributeValue(null, "package") ?: ""
                        }
                        if (android.text.TextUtils.equals("uses-sdk", name)) {
                            parser.getAttributeIntValue(
                                "http://schemas.android.com/apk/res/android",
                                "minSdkVersion",
                                0
                            )
                        }
                        if (android.text.TextUtils.equals("uses-permission", name) ||
                            android.text.TextUtils.equals("uses-permission-sdk-23", name) ||
                            android.text.TextUtils.equals("uses-permission-sdk-m", name)
                        ) {
                            val permissions = result.permissions as ArrayList<Any?>
                            val permission = PermissionEntry()
                            // Int.MAX_VALUE means no upper SDK limit when maxSdkVersion is absent.
                            permission.maxSdkVersion = Int.MAX_VALUE
                            permission.name = parser.getAttributeValue(
                                "http://schemas.android.com/apk/res/android",
                                "name"
                            )
                            permission.maxSdkVersion = parser.getAttributeIntValue(
                                "http://schemas.android.com/apk/res/android",
                                "maxSdkVersion",
                                Int.MAX_VALUE
                            )
                            permission.flags = parser.getAttributeIntValue(
                                "http://schemas.android.com/apk/res/android",
                                "usesPermissionFlags",
                                0
                            )
                            permissions.add(permission)
                        }
                        if (android.text.TextUtils.equals("queries", name)) {
                            val queries = result.queries as ArrayList<Any?>
                            queries.add(parser.getAttributeValue(null, "package") ?: "")
                        }
                        if (android.text.TextUtils.equals("application", name)) {
                            val application = ApplicationEntry(0)
                            parser.getAttributeValue(
                                "http://schemas.android.com/apk/res/android",
                                "name"
                            )
                            application.requestLegacyExternalStorage = parser.getAttributeBooleanValue(
                                "http://schemas.android.com/apk/res/android",
                                "requestLegacyExternalStorage",
                                false
                            )
                            result.application = application
                        }
                        if (android.text.TextUtils.equals("activity", name) ||
                            android.text.TextUtils.equals("activity-alias", name)
                        ) {
                            (result.activities as ArrayList<Any?>).add(parseActivity(parser))
                        }
                        if (android.text.TextUtils.equals("service", name)) {
                            (result.services as ArrayList<Any?>).add(parseService(parser))
                        }
                        if (android.text.TextUtils.equals("receiver", name)) {
                            (result.receivers as ArrayList<Any?>).add(parseReceiver(parser))
                        }
                        if (android.text.TextUtils.equals("meta-data", name)) {
                            // Meta-data reaching this loop is attached to the application entry;
                            // any seen before an application tag is dropped.
                            val application = result.application as ApplicationEntry?
                            if (application != null) {
                                if (application.metaData == null) {
                                    application.metaData = ArrayList<Attachment>()
                                }
                                (result.application as ApplicationEntry).metaData.add(parseMetaData(parser))
                            }
                        }
                    }
                } while (parser.next() != XmlPullParser.END_DOCUMENT)
            }
            return result
        }

        /**
         * 解析 <activity> / <activity-alias> 标签。
         */
        @Throws(IOException::class, XmlPullParserException::class)
        @JvmStatic
        fun parseActivity(parser: XmlResourceParser): ActivityEntry {
            val outBasicInfo = ActivityEntry()
            outBasicInfo.supportsPictureInPicture = false
            parser.getAttributeValue(
                "http://schemas.android.com/apk/res/android",
                "name"
            )
            outBasicInfo.supportsPictureInPicture = parser.getAttributeBooleanValue(
                "http://schemas.android.com/apk/res/android",
                "supportsPictureInPicture",
                false
            )

            while (true) {
                val eventType = parser.next()
                val tagName = parser.name
                // Stops at the closing activity or activity-alias tag. Intent-filter and meta-data
                // children are collected in document order, and other tags are ignored.
                if (eventType == XmlPullParser.END_TAG &&
                    (android.text.TextUtils.equals("activity", tagName) ||
                        android.text.TextUtils.equals("activity-alias", tagName))
                ) break
                if (eventType == XmlPullParser.START_TAG &&
                    android.text.TextUtils.equals("intent-filter", tagName)
                ) {
                    if (outBasicInfo.intentFilters == null) {
                        outBasicInfo.intentFilters = ArrayList<ChangeBuffers>()
                    }
                    outBasicInfo.intentFilters.add(parseIntentFilter(parser))
                } else if (eventType == XmlPullParser.START_TAG &&
                    android.text.TextUtils.equals("meta-data", tagName)
                ) {
                    if (outBasicInfo.metaData == null) {
                        outBasicInfo.metaData = ArrayList<Attachment>()
                    }
                    outBasicInfo.metaData.add(parseMetaData(parser))
                }
            }
            return outBasicInfo
        }

        /**
         * 解析 <service> 标签。
         */
        @Throws(IOException::class, XmlPullParserException::class)
        @JvmStatic
        fun parseService(parser: XmlResourceParser): Bookmark {
            val outBasicInfo = Bookmark().apply {
                title = ""
                val n = parser.getAttributeValue(
                    "http://schemas.android.com/apk/res/android",
                    "name"
                )
                // A missing android:name becomes ""; the permission stays null when absent.
                title = n ?: ""
                url = parser.getAttributeValue(
                    "http://schemas.android.com/apk/res/android",
                    "permission"
                )
            }

            while (true) {
                val eventType = parser.next()
                val name = parser.name
                if (eventType == XmlPullParser.END_TAG &&
                    android.text.TextUtils.equals("service", name)
                ) break
                if (eventType == XmlPullParser.START_TAG &&
                    android.text.TextUtils.equals("intent-filter", name)
                ) {
                    var f = outBasicInfo.children
                    if (f == null) {
                        outBasicInfo.children = ArrayList<ChangeBuffers>()
                        f = outBasicInfo.children
                    }
                    f?.add(parseIntentFilter(parser))
                } else if (eventType == XmlPullParser.START_TAG &&
                    android.text.TextUtils.equals("meta-data", name)
                ) {
                    var f = outBasicInfo.tags
                    if (f == null) {
                        outBasicInfo.tags = ArrayList<Attachment>()
                        f = outBasicInfo.tags
                    }
                    f?.add(parseMetaData(parser))
                }
            }

            return outBasicInfo
        }

        /**
         * 解析 <receiver> 标签。
         */
        @Throws(IOException::class, XmlPullParserException::class)
        @JvmStatic
        fun parseReceiver(parser: XmlResourceParser): ChapterRecord {
            val outBasicInfo = ChapterRecord().apply {
                title = ""
                val n = parser.getAttributeValue(
                    "http://schemas.android.com/apk/res/android",
                    "name"
                )
                title = n ?: ""
                path = parser.getAttributeValue(
                    "http://schemas.android.com/apk/res/android",
                    "permission"
                )
            }

            while (true) {
                val eventType = parser.next()
                val name = parser.name
                if (eventType == XmlPullParser.END_TAG &&
                    android.text.TextUtils.equals("receiver", name)
                ) break
                if (eventType == XmlPullParser.START_TAG &&
                    android.text.TextUtils.equals("intent-filter", name)
                ) {
                    var f = outBasicInfo.pages
                    if (f == null) {
                        outBasicInfo.pages = ArrayList<ChangeBuffers>()
                        f = outBasicInfo.pages
                    }
                    f?.add(parseIntentFilter(parser))
                } else if (eventType == XmlPullParser.START_TAG &&
                    android.text.TextUtils.equals("meta-data", name)
                ) {
                    var f = outBasicInfo.notes
                    if (f == null) {
                        outBasicInfo.notes = ArrayList<Attachment>()
                        f = outBasicInfo.notes
                    }
                    f?.add(parseMetaData(parser))
                }
            }

            return outBasicInfo
        }

        /**
         * 解析 <meta-data> 标签。
         */
        @JvmStatic
        fun parseMetaData(parser: XmlResourceParser): Attachment {
            val outBasicInfo = Attachment()

            outBasicInfo.name = ""
            outBasicInfo.name =
                parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name")
            outBasicInfo.mimeType =
                parser.getAttributeValue("http://schemas.android.com/apk/res/android", "value")
            // 未设置资源时返回 0
            outBasicInfo.size =
                parser.getAttributeResourceValue(
                    "http://schemas.android.com/apk/res/android",
                    "resource",
                    0
                )
            return outBasicInfo
        }

        /**
         * 解析 <intent-filter> 标签。
         */
        @Throws(IOException::class, XmlPullParserException::class)
        @JvmStatic
        fun parseIntentFilter(parser: XmlResourceParser): ChangeBuffers {
            val outBasicInfo = ChangeBuffers()
            while (true) {
                val eventType = parser.next()
                val tagName = parser.name
                if (eventType == XmlPullParser.END_TAG &&
                    android.text.TextUtils.equals("intent-filter", tagName)
                ) {
                    break
                }
                if (eventType != XmlPullParser.START_TAG) continue

                // Action names go to added and category names to removed; other child tags are
                // ignored. A missing name attribute is added as null.
                if (android.text.TextUtils.equals("action", tagName)) {
                    outBasicInfo.added.add(
                        parser.getAttributeValue(
                            "http://schemas.android.com/apk/res/android",
                            "name"
                        )
                    )
                } else if (android.text.TextUtils.equals("category", tagName)) {
                    outBasicInfo.removed.add(
                        parser.getAttributeValue(
                            "http://schemas.android.com/apk/res/android",
                            "name"
                        )
                    )
                }
            }
            return outBasicInfo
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
            // With no space in the target there is nothing to insert.
            if (!s.contains(' ')) return

            val str = s.codePoints().toArray()
            val cur = Ref.IntRef()
            val isStart = Ref.BooleanRef()
            isStart.element = true
            val dirty = Ref.BooleanRef()
            val lastTextRun = Ref.ObjectRef<TextRun?>()
            val fontFactory = PdfFontFactory(page.resources.cosObject)
            val fontRefs = LinkedHashMap<PdfName, PdfFontRefHolder>()
            val stack = ArrayList<PdfFontRefHolder?>()
            val spaceGlyph = IdentityHashMap<PdfFontRefHolder, ByteArray?>()
            val reader = PdfTokenReader(page)
            var token: Any?
            do {
                token = reader.parseNextToken()
                if (token != null) reader.tokens.add(token)
            } while (token != null)
            val operands = reader.tokens

            var currentFont: PdfFontRefHolder? = null
            for ((i, operand) in operands.withIndex()) {
                if (operand !is PdfOperator) continue
                when (operand.name) {
                    "Tf" -> {
                        // Tf takes a font name and a size, so the name is two tokens back. Holders
                        // are cached by name so one name always yields the same object, which the
                        // identity-keyed spaceGlyph cache relies on.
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
                        // q and Q save and restore the current font; a Q with nothing saved leaves
                        // the font unchanged.
                        if (stack.isNotEmpty()) currentFont = stack.removeAt(stack.lastIndex)
                    }

                    "ET" -> {
                        // Only a run that closes a text object may later get spaces appended.
                        lastTextRun.element?.dirty = true
                    }
                }
            }
            // The page is rewritten only if some string bytes changed. The changed strings are
            // objects inside operands, so writing operands emits the new bytes.
            if (!dirty.element) return
            // 把修改后的内容流替换回去
            // A stream made for the document is released with it.
            val streamObj = PDStream(file)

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
            // flag1 stays true only while the PDF text keeps matching the target. Once a mismatch
            // clears it, this call and every later call skip decoding. index carries the match
            // position across calls.
            while (stream.available() > 0 && flag1.element && index.element < codePoints.size) {
                val s = n.toUnicode(n.readCode(stream))
                // A code the font cannot map to Unicode stops matching for the rest of the page.
                if (s == null) {
                    flag1.element = false
                    break
                }

                for (codePoint in s.codePoints().toArray()) {
                    if (index.element >= codePoints.size) break
                    if (codePoint == codePoints[index.element]) {
                        index.element++
                    } else if (!Character.isWhitespace(codePoint)) {
                        val start = index.element
                        while (index.element < codePoints.size &&
                            Character.isWhitespace(codePoints[index.element])
                        ) {
                            index.element++
                        }
                        val end = index.element
                        // Matching ends when the target runs out, or when the next non-whitespace
                        // target character still differs.
                        if (end >= codePoints.size || codePoints[end] != codePoint) {
                            flag1.element = false
                            break
                        }
                        val skipped = end - start
                        val run = textRun.element
                        // Only ASCII spaces (32) missing before the first glyph of this string are
                        // repaired, and only onto a previous run flagged dirty by an ET. Example:
                        // target "ab c", where "ab" ends one text object and "c" starts the next.
                        // At "c" the index sits on the space, one space is skipped, and one space
                        // code is appended to the bytes of "ab".
                        if (isFirst && skipped > 0 && (start until end).all { codePoints[it] == 32 }) {
                            if (run != null && run.dirty) {
                                val font = run.font
                                val spaceBytes: ByteArray?
                                if (!map.containsKey(font)) {
                                    // Searches single-byte codes for one that maps to " ";
                                    // composite fonts get it as a two-byte code with a zero high
                                    // byte. The result, null included, is cached per font holder
                                    // by identity, so the search runs once per font.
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
                                    val size = skipped * spaceBytes.size
                                    val b2 = ByteArray(size)
                                    // Repeats the space code once per skipped space, e.g. 2
                                    // skipped spaces with a two-byte code give 4 bytes.
                                    for (i4 in 0 until size) {
                                        b2[i4] = spaceBytes[i4 % spaceBytes.size]
                                    }
                                    msg.setValue((b1 + b2).clone())
                                    flag2.element = true
                                }
                            }
                        }
                        index.element++
                    }
                    // Set after the first decoded code point whether or not it matched, so a later
                    // gap in the same string is never repaired.
                    isFirst = false
                }
            }
            // Becomes the previous run for the next call; it can receive spaces only after a later
            // ET marks it dirty.
            textRun.element = TextRun(r, n)
        }

        /**
         * 将字节转为带转义的可读字符串。
         */
        @JvmStatic
        fun escapeBytes(bytes: zzlh): String {
            val builder = StringBuilder(bytes.zzc())
            for (i in 0 until bytes.zzc()) {
                // Bytes are signed, -128..127; anything outside 32..126, negatives included, takes
                // the octal branch.
                val b = bytes.zza(i).toInt()
                when (b) {
                    34 -> builder.append("\\\"")
                    39 -> builder.append("\\'")
                    92 -> builder.append("\\\\")
                    7 -> builder.append("\\a")
                    8 -> builder.append("\\b")
                    9 -> builder.append("\\t")
                    10 -> builder.append("\\n")
                    11 -> builder.append("\\v")
                    12 -> builder.append("\\f")
                    13 -> builder.append("\\r")
                    else -> if (b in 32..126) {
                        builder.append(b.toChar())
                    } else {
                        // 八进制转义
                        builder.append('\\')
                        // Emits three octal digits, 48 being '0'. Masking the top digit to two
                        // bits drops the sign extension, so byte 0xFF (-1) becomes \377 and 0
                        // becomes \000.
                        builder.append((((b ushr 6) and 3) + 48).toChar())
                        builder.append((((b ushr 3) and 7) + 48).toChar())
                        builder.append(((b and 7) + 48).toChar())
                    }
                }
            }
            return builder.toString()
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
            // The status is checked before the body is looked at.
            throwIfNotSuccessful(response)
            val g = response.body
                ?: throw SardineException("No entity found in response", response.code, response.message)
            val inputStream = g.byteStream()
            // SAX errors are rethrown unchecked; any other failure while reading, I/O included,
            // becomes an IOException.
            return try {
                Multistatus.parse(inputStream)
            } catch (e: SAXException) {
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
            if (!oldDb.exists()) return

            androidx.work.Logger.get()
                .debug(
                    androidx.work.Logger.tagWithPrefix("WrkDbPathHelper"),
                    "Migrating WorkDatabase to the no-backup directory"
                )

            val oldDbFile = context.getDatabasePath("androidx.work.workdb")
            val newDbFile = File(context.noBackupFilesDir, "androidx.work.workdb")

            // buildMap keeps insertion order, so the suffix files move before the main database
            // file.
            val migrationMap = buildMap {
                for (suffix in arrayOf("-journal", "-shm", "-wal")) {
                    put(File("${oldDbFile.path}$suffix"), File("${newDbFile.path}$suffix"))
                }
                put(oldDbFile, newDbFile)
            }

            // Each file moves on its own: missing sources are skipped, an existing destination is
            // replaced, and a failed rename is only logged.
            for ((src, dst) in migrationMap) {
                if (!src.exists()) continue
                if (dst.exists()) {
                    androidx.work.Logger.get()
                        .warning(androidx.work.Logger.tagWithPrefix("WrkDbPathHelper"), "Over-writing contents of $dst")
                }
                val msg =
                    if (src.renameTo(dst)) "Migrated ${src}to $dst"
                    else "Renaming $src to $dst failed"
                androidx.work.Logger.get()
                    .debug(androidx.work.Logger.tagWithPrefix("WrkDbPathHelper"), msg)
            }
        }

        /**
         * 开关打开时按缓存策略获取配置，否则返回空串。
         */
        @JvmStatic
        fun fetchCachedConfig(
            source: FilePathSource,
            context: Context?
        ): String? {
            // Returns "" rather than null when disabled.
            if (!AppConfig.getInstance().enabled) return ""
            // The result is cast, so anything other than a String or null throws
            // ClassCastException.
            return QueryCache.fetch(
                1,
                1L,
                TimeUnit.DAYS,
                ProbeSupplier(7),
                com.alipay.sdk.m.a0.b.b(context?.applicationContext),
                true,
                200L,
                TimeUnit.MILLISECONDS,
                source,
                true
            ) as String?
        }

        /**
         * 按缓存策略从数据库查询配置。
         */
        @JvmStatic
        fun fetchRemoteConfig(source: FilePathSource, context: Context?): String? =
            QueryCache.fetch(
                3,
                1L,
                TimeUnit.DAYS,
                ValueSupplier(7),
                DatabaseQueryCallable(source, context?.applicationContext),
                true,
                3L,
                TimeUnit.SECONDS,
                source,
                false
            ) as String?

        /**
         * 从 XMP 字段名提取 item 路径片段。
         */
        @Throws(XMPException::class)
        @JvmStatic
        fun buildItemPath(s: String): String {
            if (s.isEmpty()) throw XMPException(
                "Empty f name",
                102
            )

            val b0 = CommonUtils.parseXmpPath(
                "http://ns.google.com/photos/1.0/container/item/",
                s
            )
            // Only a name that splits into exactly two segments is accepted; the second segment
            // forms the returned path.
            if (b0.b.size != 2) throw XMPException(
                "The field name must be simple",
                102
            )

            return "/" + b0.e(1).a
        }

        /**
         * 从带版本的同步文件名中取出 32 位十六进制部分（小写），不匹配返回 null。
         */
        @JvmStatic
        fun matchVersionedFileName(fileName: String, baseName: String): String? {
            // A SyncInfoList name that SyncFileNames recognises is matched against
            // "SyncInfoList-v9" instead. The recursion stops because the new base name differs.
            if (baseName == "SyncInfoList" && SyncFileNames.parse(fileName) != null) {
                return matchVersionedFileName(fileName, "SyncInfoList-v9")
            }
            // Quoting makes any regex characters in baseName literal.
            val quoted = Pattern.quote(baseName)
            // Accepts base, C_base or C_base_<uuid>, followed by "-" and 32 hex digits, e.g.
            // "C_Notes-" plus 32 hex digits. The whole name must match.
            val matcher = Regex(
                "(?:$quoted|C_$quoted|C_${quoted}_" +
                    "[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}" +
                    ")-([a-fA-F0-9]{32})"
            ).matchEntire(fileName) ?: return null
            // Lowercased with Locale.ROOT so hex letters come out the same in every locale.
            return matcher.groupValues[1].lowercase(Locale.ROOT)
        }

        @JvmStatic
        fun flushLogs(s: String, s1: String) {
            AppConfig.getInstance().flush()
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

            var heightForBits = maxHeight
            // An unbounded maximum is sized by its minimum instead, so Int.MAX_VALUE alone does
            // not exceed the 31-bit budget checked below.
            if (maxHeight == Int.MAX_VALUE) heightForBits = minHeight

            val heightBits = requiredBitsForSize(heightForBits)

            var widthForBits = maxWidth
            if (maxWidth == Int.MAX_VALUE) widthForBits = minWidth

            val widthBits = requiredBitsForSize(widthForBits)

            // requiredBitsForSize returns 255 for sizes of 262143 or more, which always fails this
            // check.
            require(heightBits + widthBits <= 31) {
                "Can't represent a width of $widthForBits and height of $heightForBits in Constraints"
            }

            // max + 1，溢出为负时取 0
            val widthPlusOne = maxWidth + 1
            // Stores max + 1 so that 0 can stand for unbounded. Int.MAX_VALUE + 1 wraps to
            // Int.MIN_VALUE, whose sign smear (shr 31) is -1; inverted that is 0, so the field
            // becomes 0. Any non-negative sum passes through unchanged, e.g. maxWidth 100 stores
            // 101.
            val maxWidthOr = widthPlusOne and (widthPlusOne shr 31).inv()

            val heightPlusOne = maxHeight + 1
            val maxHeightOr = heightPlusOne and (heightPlusOne shr 31).inv()

            // 计算字段布局
            val layoutIndex = when (widthBits) {
                // After the check above, only 13, 15, 16 or 18 reach here; the two-bit index goes
                // into the lowest bits.
                13 -> 0
                18 -> 3
                15 -> 1
                16 -> 2
                else -> 0
            }

            // Layouts 0, 1, 2, 3 give shift 0, 2, 3, 5, which is the width's 13, 15, 16 or 18 bits
            // minus 13. The height fields move up by the extra bits the width needs.
            val shift = ((layoutIndex and 2) shr 1) * 3 + ((layoutIndex and 1) shl 1)

            // Bits 0-1 hold the layout index and minWidth starts at bit 2. minHeight starts at bit
            // 15 + shift, maxHeight + 1 at bit 46 + shift, and maxWidth + 1 at bit 33. For (0,
            // 100, 0, 200) widthBits is 13 and shift is 0, so the fields sit at bits 2, 15, 33 and
            // 46.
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
            // The bounds are exclusive, e.g. 8190 needs 13 bits but 8191 needs 15.
            size < 8191 -> 13
            size < 32767 -> 15
            size < 65535 -> 16
            size < 262143 -> 18
            else -> 255
        }

        /**
         * 从 properties 的 "v_3_torsion" 读取字节并按 [20][2][i] 装入 long 表。
         */
        @JvmStatic
        fun loadTorsionTable(properties: Properties, i: Int) {
            // Commas are stripped before decoding.
            val bytes = StringDecoder.decode(properties.getProperty("v_3_torsion").replace(",", ""))
            val table = Array(20) { Array(2) { LongArray(i) } }
            for (index in 0 until bytes.size / 8) {
                // Each long is read from 8 bytes at offset index * 8. index maps to [index /
                // (2i)][(index % (2i)) / i][index % i], e.g. with i = 4, index 9 lands at
                // [1][0][1]. Trailing bytes short of 8 are ignored; more than 40 * i longs
                // overflow the table.
                table[index / (2 * i)][index % (2 * i) / i][index % i] =
                    org.bouncycastle.util.c_2.b(index * 8, bytes)
            }
        }

        /**
         * 从 properties 读取字节并按 8 字节一组装入 long 数组。
         */
        @JvmStatic
        fun loadLongArray(properties: Properties, s: String, i: Int) {
            val bytes = StringDecoder.decode(
                properties.getProperty(s).replace(",", "")
            )
            val values = LongArray(i)
            for (index in 0 until bytes.size / 8) {
                // Trailing bytes short of 8 are ignored; more than i longs overflow the array.
                values[index] = org.bouncycastle.util.c_2.b(index * 8, bytes)
            }
        }

        @JvmStatic
        fun loadLongMatrix(properties: Properties, s: String, i: Int, i1: Int) {
            val bytes = StringDecoder.decode(properties.getProperty(s).replace(",", ""))
            val matrix = Array(i) { LongArray(i1) }
            for (index in 0 until bytes.size / 8) {
                // Filled row by row: with i1 = 3, index 7 goes to [2][1].
                val row = index / i1
                val col = index % i1
                matrix[row][col] = org.bouncycastle.util.c_2.b(index * 8, bytes)
            }
        }

        @JvmStatic
        fun loadIntArray(properties: Properties, s: String, i: Int): IntArray {
            val result = IntArray(i)
            val parts = Pattern.compile(",").split(properties.getProperty(s))
            // More than i parts overflow result, fewer leave the rest at 0, and a non-numeric part
            // throws NumberFormatException.
            for (index in parts.indices) {
                result[index] = Integer.parseInt(parts[index])
            }
            return result
        }

        /**
         * 静默地将异常堆栈写入字符串。
         */
        @JvmStatic
        fun Throwable.printStackTraceQuietly() {
            // Any Throwable raised while formatting the trace is swallowed.
            try {
                val sw = StringWriter()
                printStackTrace(PrintWriter(sw))
                sw.toString()
            } catch (_: Throwable) {
            }
        }

        /**
         * 生成 3x3 网格的 9 个单元。
         */
        @JvmStatic
        fun createGridCells(width: Int, height: Int): ArrayList<GridCell> {
            val res = ArrayList<GridCell>()
            // Works in eighths, placing cells at 1/8, 4/8 and 7/8 of each side. For example, width
            // 800 gives x of 100, 400 and 700 with cellWidth 100.
            val cellWidth: Float = width / 8.0f
            val cellHeight = height / 8.0f
            for (i in 0..8) {
                val column = i % 3
                val row = i / 3
                res.add(
                    GridCell(
                        i,
                        column,
                        row,
                        (column * 3 + 1) * cellWidth,
                        (row * 3 + 1) * cellHeight,
                        cellWidth
                    )
                )
            }
            return res
        }
    }
}
