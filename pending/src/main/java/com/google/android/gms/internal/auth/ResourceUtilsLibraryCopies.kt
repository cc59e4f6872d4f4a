/*
 * Reads the compiled AndroidManifest.xml of an asset path through one XmlResourceParser that every
 * manifest reader shares. parseManifest walks each event and hands the parser to the activity,
 * service and receiver readers. Those readers hand it on to the intent-filter and meta-data
 * readers. Each reader must leave the parser on the tag that ends its element, and the meta-data
 * reader only reads the current tag's attributes. The other functions stand alone: they escape
 * bytes into a printable string, fetch a config string through QueryCache, check an XMP field
 * name, decode comma-separated property values into long or int tables, and lay out nine grid
 * cells.
 */
package com.google.android.gms.internal.auth

// Members of ResourceUtils's companion that copy library internals and that nothing in the tree
// calls (only drawPdfText is reached, from StreamingPdfExport): XXPermissions' AndroidManifest
// parser (parseManifest … parseIntentFilter), protobuf's TextFormat.escapeBytes, the Alipay SDK's
// cached config queries and log flush, XMPCore's XMPPathFactory.composeStructFieldPath, Bouncy
// Castle's loaders of hex-encoded parameter tables (Hex.decode, Pack) and PatternLocker's cell
// factory. Moved here verbatim; this file stays in pending.

import android.content.res.XmlResourceParser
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
import app.wrap.FilePathSource
import com.adobe.xmp.XMPException
import com.google.android.gms.internal.measurement.zzlh
import java.util.Properties
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import android.content.Context

/**
 * Holds no state of its own, so its functions can be called in any order. The one exception is the
 * manifest readers, which depend on where the shared parser currently stands.
 */
private object ResourceUtilsLibraryCopies {
        /**
         * 解析 APK 的 AndroidManifest.xml。
         */
        @Throws(IOException::class, XmlPullParserException::class)
        @JvmStatic
        fun parseManifest(sourceContext: Context, cookie: Int): ManifestInfo {
            val result = ManifestInfo(1)
            // The cookie picks the asset path whose manifest is opened. use closes the parser on
            // return and also when an IOException or XmlPullParserException escapes mid-document.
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
                        // The tag names tested below are all distinct, so at most one branch runs
                        // per START_TAG. TextUtils.equals tolerates null, but parser.name is
                        // always non-null on a start tag.
                        if (android.text.TextUtils.equals("manifest", name)) {
                            // A manifest with no package attribute leaves packageName as "" rather
                            // than null.
                            result.packageName = parser.getAttributeValue(null, "package") ?: ""
                        }
                        if (android.text.TextUtils.equals("uses-sdk", name)) {
                            parser.getAttributeIntValue(
                                "http://schemas.android.com/apk/res/android",
                                "minSdkVersion",
                                0
                            )
                        }
                        // All three spellings of the permission tag feed the same list and are
                        // read the same way.
                        if (android.text.TextUtils.equals("uses-permission", name) ||
                            android.text.TextUtils.equals("uses-permission-sdk-23", name) ||
                            android.text.TextUtils.equals("uses-permission-sdk-m", name)
                        ) {
                            // The cast assumes ManifestInfo exposes its permissions as an
                            // ArrayList; any other list type throws ClassCastException here.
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
                            // usesPermissionFlags is read as the plain integer stored in the
                            // binary XML and stays 0 when the attribute is absent.
                            permission.flags = parser.getAttributeIntValue(
                                "http://schemas.android.com/apk/res/android",
                                "usesPermissionFlags",
                                0
                            )
                            permissions.add(permission)
                        }
                        // Each queries tag adds one entry, its own package attribute or "" when
                        // absent, so two queries tags give two entries.
                        if (android.text.TextUtils.equals("queries", name)) {
                            val queries = result.queries as ArrayList<Any?>
                            queries.add(parser.getAttributeValue(null, "package") ?: "")
                        }
                        // A second application tag would replace result.application, along with
                        // any meta-data attached to the first one.
                        if (android.text.TextUtils.equals("application", name)) {
                            val application = ApplicationEntry(0)
                            parser.getAttributeValue(
                                "http://schemas.android.com/apk/res/android",
                                "name"
                            )
                            // An absent requestLegacyExternalStorage counts as false.
                            application.requestLegacyExternalStorage = parser.getAttributeBooleanValue(
                                "http://schemas.android.com/apk/res/android",
                                "requestLegacyExternalStorage",
                                false
                            )
                            result.application = application
                        }
                        // activity-alias goes through the same reader as activity. That reader
                        // stops at the closing tag of either name, so the alias's children are
                        // consumed there too.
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
                                // The list is created on the first application-level meta-data, so
                                // metaData stays null for an application that has none.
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
            // Precondition: the parser stands on the activity or activity-alias START_TAG, so the
            // attributes read next belong to that element.
            val outBasicInfo = ActivityEntry()
            outBasicInfo.supportsPictureInPicture = false
            parser.getAttributeValue(
                "http://schemas.android.com/apk/res/android",
                "name"
            )
            // A missing supportsPictureInPicture attribute leaves the flag false.
            outBasicInfo.supportsPictureInPicture = parser.getAttributeBooleanValue(
                "http://schemas.android.com/apk/res/android",
                "supportsPictureInPicture",
                false
            )

            // On exit the parser rests on the closing tag. The caller's next() then moves past the
            // whole element, so its children never reach parseManifest's loop.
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
                    // Created on the first intent-filter only, so an activity without filters
                    // keeps intentFilters null.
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
            // title receives the service's android:name and url its android:permission. The
            // precondition is that the parser stands on the service START_TAG.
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

            // Like parseActivity, this returns with the parser on the closing service tag, so
            // parseManifest resumes after the service.
            while (true) {
                val eventType = parser.next()
                val name = parser.name
                if (eventType == XmlPullParser.END_TAG &&
                    android.text.TextUtils.equals("service", name)
                ) break
                if (eventType == XmlPullParser.START_TAG &&
                    android.text.TextUtils.equals("intent-filter", name)
                ) {
                    // children collects intent filters and tags collects meta-data. Both are
                    // created on first use, so a service with neither child leaves both null.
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
            // Mirrors parseService: title takes android:name ("" when absent) and path takes
            // android:permission (null when absent).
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

            // Stops only at a closing receiver tag. Intent filters go to pages and meta-data to
            // notes, and both lists are created on first use.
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
            // Does not advance the parser; it reads only the current tag's attributes. The
            // meta-data END_TAG that follows matches no branch in the calling loop and is passed
            // over.
            val outBasicInfo = Attachment()

            outBasicInfo.name = ""
            outBasicInfo.name =
                parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name")
            // mimeType receives the raw android:value string, or null when the tag carries only a
            // resource.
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
            // Precondition: the parser stands on the intent-filter START_TAG. It returns on the
            // matching END_TAG, so the caller's next read starts after the filter.
            val outBasicInfo = ChangeBuffers()
            while (true) {
                val eventType = parser.next()
                val tagName = parser.name
                if (eventType == XmlPullParser.END_TAG &&
                    android.text.TextUtils.equals("intent-filter", tagName)
                ) {
                    break
                }
                // Text and the end tags of action and category land here and are skipped.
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
         * 将字节转为带转义的可读字符串。
         */
        @JvmStatic
        fun escapeBytes(bytes: zzlh): String {
            // The initial capacity equals the byte count. Each escaped byte takes 2 or 4
            // characters, so the builder may still grow.
            val builder = StringBuilder(bytes.zzc())
            for (i in 0 until bytes.zzc()) {
                // Bytes are signed, -128..127; anything outside 32..126, negatives included, takes
                // the octal branch.
                val b = bytes.zza(i).toInt()
                // Worked example: bytes 97, 10 and 1 produce the characters a, then backslash n,
                // then backslash 001.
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
                        // The middle digit comes from bits 3 to 5. For byte 200 (signed -56), the
                        // three digits are 3, 1 and 0, giving \310, since 3*64 + 1*8 + 0 = 200.
                        builder.append((((b ushr 3) and 7) + 48).toChar())
                        builder.append(((b and 7) + 48).toChar())
                    }
                }
            }
            return builder.toString()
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
            // An empty name is rejected before any parsing, with the same code 102 as the shape
            // check below.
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
         * Delegates to flush on the AppConfig instance returned by getInstance.
         */
        @JvmStatic
        fun flushLogs(s: String, s1: String) {
            AppConfig.getInstance().flush()
        }

        /**
         * 从 properties 的 "v_3_torsion" 读取字节并按 [20][2][i] 装入 long 表。
         */
        @JvmStatic
        fun loadTorsionTable(properties: Properties, i: Int) {
            // Commas are stripped before decoding.
            val bytes = StringDecoder.decode(properties.getProperty("v_3_torsion").replace(",", ""))
            val table = Array(20) { Array(2) { LongArray(i) } }
            // With i = 0, any input of at least 8 bytes makes index / (2 * i) throw
            // ArithmeticException.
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
            // A missing key makes getProperty return null, and the replace call on it then throws
            // NullPointerException.
            val bytes = StringDecoder.decode(
                properties.getProperty(s).replace(",", "")
            )
            // The array length is fixed by i, not by the decoded byte count, so fewer longs leave
            // the tail at 0.
            val values = LongArray(i)
            for (index in 0 until bytes.size / 8) {
                // Trailing bytes short of 8 are ignored; more than i longs overflow the array.
                values[index] = org.bouncycastle.util.c_2.b(index * 8, bytes)
            }
        }

        @JvmStatic
        fun loadLongMatrix(properties: Properties, s: String, i: Int, i1: Int) {
            val bytes = StringDecoder.decode(properties.getProperty(s).replace(",", ""))
            // Holds i * i1 longs. Extra input overflows the row index, and i1 = 0 with any full
            // 8-byte group throws ArithmeticException.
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
            // Splits on every comma with no trimming, so " 3" fails to parse and an empty property
            // gives one empty part that parseInt rejects.
            val parts = Pattern.compile(",").split(properties.getProperty(s))
            // More than i parts overflow result, fewer leave the rest at 0, and a non-numeric part
            // throws NumberFormatException.
            for (index in parts.indices) {
                result[index] = Integer.parseInt(parts[index])
            }
            return result
        }


        /**
         * 生成 3x3 网格的 9 个单元。
         */
        @JvmStatic
        fun createGridCells(width: Int, height: Int): ArrayList<GridCell> {
            // Builds nine cells in row-major order: indices 0 to 2 form the top row and 6 to 8 the
            // bottom.
            val res = ArrayList<GridCell>()
            // Works in eighths, placing cells at 1/8, 4/8 and 7/8 of each side. For example, width
            // 800 gives x of 100, 400 and 700 with cellWidth 100.
            val cellWidth: Float = width / 8.0f
            val cellHeight = height / 8.0f
            // Example: i = 5 gives column 2 and row 1, so x = 7 * cellWidth and y = 4 *
            // cellHeight. The last argument is cellWidth for all nine cells, so height never
            // enters it.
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
