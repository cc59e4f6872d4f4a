/*
 * Collects static helpers in the companion of an abstract class, so callers use them without an
 * instance: a permission request that can show an explanation dialog first, number and colour
 * arithmetic, argument and state checks, ZIP header lookup and file-name encoding, system-property
 * lookup, and text truncation on perceived-character boundaries. The only shared state is the
 * companion's mutable fields, of which requestPermissions reads rationaleEnabled. Several helpers
 * are layered. findFileHeader retries findFileHeaderExact with other separators.
 * getFirstSystemProperty and hasSystemProperty loop over getSystemProperty, which falls back to
 * readSystemProperty and then to the build.prop file.
 */
package app.util7

import android.Manifest
import android.content.ClipData
import android.content.ContentResolver
import android.content.Intent
import android.icu.text.BreakIterator
import android.os.Environment
import android.text.TextUtils
import androidx.annotation.ColorInt

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.lang.reflect.Method
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.Arrays
import java.util.Locale
import java.util.Properties

import kotlin.math.max
import kotlin.math.pow
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

import net.lingala.zip4j.exception.ZipException

import org.bouncycastle.pqc.crypto.xmss.BDS
import org.bouncycastle.pqc.crypto.xmss.BDSStateMap
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo
import org.bouncycastle.crypto.params.AsymmetricKeyParameter
import org.bouncycastle.pqc.crypto.util.PrivateKeyFactory
import net.lingala.zip4j.model.FileHeader
import net.lingala.zip4j.model.ZipModel
import net.lingala.zip4j.util.InternalZipConstants
import net.lingala.zip4j.util.Zip4jUtil
import org.jsoup.nodes.Node
import org.jsoup.select.NodeVisitor
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import java.io.OutputStream

import app.dialog.DialogHelper
import app.diary.timeline.TruncatedText

abstract class AppUtils {
    companion object {
        /** 是否启用解释的申请权限方式。 */
        @JvmField
        var rationaleEnabled = false

        // Image and caption settings that LockTimeApplication.onCreate loads from the preferences.
        /** IMG_ITEM_PREVIEW_RATIO_STYLE, the settings' size row: the same value as app.util5.AppUtils.sizeMode, which its label and calculateSuitSize read. */
        var img_item_preview_ratio_style: Int
            get() = app.util5.AppUtils.sizeMode
            set(value) { app.util5.AppUtils.sizeMode = value }
        /**
         * These defaults stay in effect until some caller assigns new values; nothing in this
         * class reads them.
         */
        @JvmField
        var img_text_style = 1
        @JvmField
        var img_compress_style = 1
        @JvmField
        var text_caption = true

        /**
         * 申请权限，已全部授予时直接回调 true。
         *
         * @param context 操作上下文。
         * @param permissions 权限组。
         * @param callback 申请结果的回调。
         */
        @JvmStatic
        fun requestPermissions(
            context: androidx.appcompat.app.AppCompatActivity,
            permissions: Array<String>,
            callback: (Boolean) -> Unit
        ) {
            // all returns true for an empty array, so an empty request reports true at once
            // without showing a dialog or calling b_2.m.
            if (permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
                callback.invoke(true)
                return
            }

            // Only when the flag is on does the user see the explanation dialog before the
            // request; otherwise the request is handed straight to b_2.m with the same arguments.
            if (rationaleEnabled) {
                // The first matching case wins. For example, CAMERA with RECORD_AUDIO skips the
                // camera case because the size is 2 and gets the recording text, while CAMERA with
                // READ_MEDIA_IMAGES gets the album text.
                val (title,content) =
                    when{
                        permissions.contains(Manifest.permission.CAMERA)
                                && permissions.size == 1 -> {
                            "需要相机权限" to "允许使用相机拍摄新照片或视频，以便添加到您的日记中"
                        }
                        permissions.contains(Manifest.permission.READ_MEDIA_IMAGES)
                                || permissions.contains(Manifest.permission.READ_MEDIA_VIDEO)->{
                            "需要相册访问权限" to "允许访问您的照片和视频，以便添加到日记中"
                        }
                        permissions.contains(Manifest.permission.RECORD_AUDIO)->{
                            "需要录音权限" to "允许录制音频并添加到您的日记中"
                        }
                        else ->{
                            "需要权限" to "为了正常使用此功能，我们需要您授予相应的权限"
                        }
                    }

                // The dialog's Boolean result decides the path: false reports a denial to the
                // caller without asking the system, and true continues to b_2.m with the original
                // context, permissions and callback.
                DialogHelper.showCustomDialog(
                    context, null, null, null, content, title, null, null, null, null, null, false,
                    null, false, { enable: Boolean ->
                        if (!enable) callback.invoke(false)
                        else com.google.firebase.b_2.m(context,permissions,callback)
                    }, null, null
                )
            } else com.google.firebase.b_2.m(context,permissions,callback)
        }

        /** 将浮点数四舍五入到一位小数并格式化为字符串。 */
        @JvmStatic
        fun formatFloat(number: Float): String {
            if (number.isNaN())             return "NaN"
            if (number.isInfinite())        return if (number < 0) "-Infinity" else "Infinity"

            // decidedLength evaluates to 1, so scale is 10, the first branch below is always
            // taken, and results keep one decimal digit, e.g. 2.36f gives 23.6, truncates to 23,
            // rounds up to 24, and returns "2.4".
            val decimalLength = max(1, 0)
            val scale = 10.0.pow(decimalLength).toFloat()
            val scaledNumber = number * scale
            val truncatedScaledNumber = scaledNumber.toInt()
            // The fraction is compared as scaledNumber - truncatedScaledNumber, and toInt()
            // truncates toward zero, so for negative inputs that difference is zero or negative
            // and is compared against -0.5 to round away from zero.
            val roundedScaledNumber =
                if (scaledNumber - truncatedScaledNumber >= 0.5f) truncatedScaledNumber + 1
                else if (scaledNumber - truncatedScaledNumber <= -0.5f) truncatedScaledNumber - 1 else truncatedScaledNumber
            val formattedNumber = roundedScaledNumber / scale
            return if (decimalLength > 0) {
                formattedNumber.toString()
            } else {
                formattedNumber.toInt().toString()
            }
        }

        /** 遍历树形。 */
        @JvmStatic
        fun traverseTree(
            visitable: NodeVisitor,
            rootElement: Node?
        ) {
            // Walks the tree depth first without recursion: head is called when a node is entered,
            // and tail is called once all of its children are done, with depth counting levels
            // below rootElement.
            var currentElement = rootElement
            var depth = 0
            while (currentElement != null) {
                visitable.head(currentElement, depth)
                if (currentElement.childNodeSize() > 0) {
                    currentElement = currentElement.childNode(0)
                    depth++
                } else {
                    // When a node has no next sibling, the walk climbs to its parent and closes
                    // each level on the way up. It stops at depth 0 so that it never goes above
                    // rootElement, even if the root has siblings of its own.
                    while (currentElement?.nextSibling() == null && depth > 0) {
                        visitable.tail(currentElement!!,depth)
                        currentElement = currentElement.parent()
                        depth--
                    }
                    visitable.tail(currentElement!!,depth)
                    // Stopping here keeps the walk from moving on to the root's own siblings, both
                    // for a childless root and after the climb returns to depth 0.
                    if (currentElement === rootElement) break
                    currentElement = currentElement.nextSibling()
                }
            }
        }

        /** 以大端序写入 `value` 的低 `nlen` 个字节。 */
        @JvmStatic
        @Throws(java.io.IOException::class)
        fun writeLongBytes(out: OutputStream, value: Long, nlen: Int) {
            var nValue = value
            val buf = ByteArray(nlen)
            // Fills buf least significant byte first, then writes it in reverse. For example,
            // value 0x0102 with nlen 3 writes 00 01 02. For nlen above 8 the extra leading bytes
            // come from the arithmetic shift: 0x00 for non-negative values and 0xFF for negative
            // ones.
            for (i in 0 until nlen) {
                buf[i] = (nValue and 0xFF).toByte()
                nValue = nValue shr 8
            }
            for (i in 0 until nlen) {
                out.write(buf[nlen - i - 1].toInt())
            }
        }

        /** Throws an {@link IllegalArgumentException} if `condition` is false. */
        @JvmStatic
        fun checkArgument(condition: Boolean) {
            if (!condition) {
                throw IllegalArgumentException()
            }
        }

        /**
         * Throws an {@link IllegalArgumentException} with `errorMessage` as its message if `condition` is false.
         */
        @JvmStatic
        fun checkArgument(errorMessage: String?, condition: Boolean) {
            if (!condition) {
                // With a null errorMessage, Kotlin's toString on null produces the text "null" as
                // the message.
                throw IllegalArgumentException(errorMessage.toString())
            }
        }

        /** Throws an {@link IllegalArgumentException} if `index` is not in `[start, end]`. */
        @JvmStatic
        fun checkRange(index: Int, startInclusive: Int, endExclusive: Int, entityName: String) {
            // Both bounds are accepted: with start 0 and end 5, index 5 passes, 6 throws with
            // "(too high)", and -1 throws with "(too low)".
            if (index < startInclusive) {
                throw IllegalArgumentException(
                    entityName + " is out of range of [" + startInclusive + ", " + endExclusive + "] (too low)"
                )
            }
            if (index > endExclusive) {
                throw IllegalArgumentException(
                    entityName + " is out of range of [" + startInclusive + ", " + endExclusive + "] (too high)"
                )
            }
        }

        /** Throws an {@link IllegalArgumentException} if `index` is not positive or zero. */
        @JvmStatic
        fun checkNonNegative(index: Int) {
            if (index < 0) {
                throw IllegalArgumentException()
            }
        }

        /**
         * Throws an {@link NullPointerException} if `reference` is null.
         */
        @JvmStatic
        fun checkNotNull(reference: Any?, errorMessage: String?) {
            if (reference == null) {
                // As in checkArgument, a null message becomes the text "null"; checkState below
                // passes its message through unchanged, so it can be null there.
                throw NullPointerException(errorMessage.toString())
            }
        }

        /** Throws an {@link IllegalStateException} with message if `condition` is false. */
        @JvmStatic
        fun checkState(errorMessage: String?, condition: Boolean) {
            if (!condition) {
                throw IllegalStateException(errorMessage)
            }
        }

        /** 将时间持续时长转换。 */
        @JvmStatic
        fun convertDuration(duration: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long {
            // TimeUnit.convert truncates toward zero and saturates at Long.MIN_VALUE or
            // Long.MAX_VALUE, e.g. 1500 milliseconds converts to 1 second.
            return targetUnit.toTimeUnit().convert(duration, sourceUnit.toTimeUnit())
        }

        /** Throws an {@link IndexOutOfBoundsException} if `toIndex` is greater than `size`. */
        @JvmStatic
        fun checkToIndex(toIndex: Int, size: Int) {
            // Only the upper bound is checked: toIndex equal to size passes, and negative values
            // are not rejected here.
            if (toIndex > size) {
                throw IndexOutOfBoundsException(
                    "toIndex ($toIndex) is greater than size ($size)."
                )
            }
        }

        /** 按算法标识解析私钥。 */
        @JvmStatic
        @Throws(IOException::class)
        fun parsePrivateKey(keyInfo: PrivateKeyInfo): AsymmetricKeyParameter =
            PrivateKeyFactory.createKey(keyInfo)


        /** 编码字符串。 */
        @JvmStatic
        fun encodeString(string: String, charset: Charset?): ByteArray{
            // A null charset falls back to zip4j's default charset instead of the platform
            // default.
            return charset?.let { string.toByteArray(it) }?:string.toByteArray(InternalZipConstants.ZIP4J_DEFAULT_CHARSET)
        }

        /** 解码字符串。 */
        @JvmStatic
        fun decodeString(bytes: ByteArray, isUtf8Encoding: Boolean, charset: Charset?): String {
            // An explicit charset always wins. Without one, the UTF-8 flag selects UTF-8, and
            // otherwise the bytes are read as Cp437, the ZIP format's encoding for names without
            // the UTF-8 flag. The platform default is used only if the runtime does not support
            // Cp437.
            return charset?.let { String(bytes, it) }
                ?: if (isUtf8Encoding) String(bytes, InternalZipConstants.CHARSET_UTF_8)
                else try {
                    java.lang.String(bytes, "Cp437").toString()
                } catch (_: UnsupportedEncodingException) {
                    String(bytes)
                }
        }

        /** 颜色内插。 */
        @JvmStatic
        @ColorInt
        fun interpolateColor(@ColorInt colorA: Int, fraction: Float, @ColorInt colorB: Int): Int {
            // Each ARGB channel is split out as 0 to 255 and blended linearly, so fraction 0
            // returns colorA and 1 returns colorB. The blended step is truncated: red going from 0
            // to 255 at fraction 0.5 gives 0 + 127 = 127.
            val alphaA: Int = colorA shr 24 and 0xff
            val redA: Int = colorA shr 16 and 0xff
            val greenA: Int = colorA shr 8 and 0xff
            val blueA: Int = colorA and 0xff
            val alphaB: Int = colorB shr 24 and 0xff
            val redB: Int = colorB shr 16 and 0xff
            val greenB: Int = colorB shr 8 and 0xff
            val blueB: Int = colorB and 0xff
            return (alphaA + ((alphaB - alphaA) * fraction).toInt() shl 24 or
                    (redA + ((redB - redA) * fraction).toInt() shl 16) or
                    (greenA + ((greenB - greenA) * fraction).toInt() shl 8) or
                    (blueA + ((blueB - blueA) * fraction).toInt()))
        }

        /** 从原Intent拷贝打开视图的数据及URI授权。 */
        @JvmStatic
        fun copyViewIntent(sourceIntent: Intent, targetIntent: Intent) {
            // Only ACTION_VIEW intents whose data uses a content or file scheme are copied. A null
            // data URI yields a null scheme, which is not in the set, so targetIntent is then left
            // untouched.
            if (sourceIntent.action == Intent.ACTION_VIEW) {
                val schemes = setOf(ContentResolver.SCHEME_CONTENT, ContentResolver.SCHEME_FILE)
                val scheme: String? = sourceIntent.data?.scheme
                if (scheme in schemes) {
                    targetIntent.action = Intent.ACTION_VIEW
                    targetIntent.setDataAndType(sourceIntent.data, sourceIntent.type)
                    // Placing the URI in clipData as well lets the copied grant flags apply to it.
                    // Of the source flags, only the read and persistable grants are kept.
                    targetIntent.clipData = ClipData.newRawUri("", sourceIntent.data)
                    targetIntent.addFlags(sourceIntent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION))
                }
            }
        }

        /** 在Zip模型中获取文件名字符串对应的文件头内容，兼容不同分隔符。 */
        @JvmStatic
        @Throws(ZipException::class)
        fun findFileHeader(zipModel: ZipModel?, fileName: String): FileHeader? {
            // Tries the name as given, then with every backslash turned into '/', then with every
            // '/' turned into a backslash. A successful lookup is run twice, once to test and once
            // to return.
            return when{
                findFileHeaderExact(zipModel,fileName) != null-> findFileHeaderExact(zipModel,fileName)
                findFileHeaderExact(zipModel,fileName.replace("\\\\".toRegex(), "/")) != null
                    -> findFileHeaderExact(zipModel,fileName.replace("\\\\".toRegex(), "/"))
                findFileHeaderExact(zipModel,fileName.replace("/".toRegex(), "\\\\")) != null
                    -> findFileHeaderExact(zipModel,fileName.replace("/".toRegex(), "\\\\"))
                else-> null
            }
        }

        /** 在Zip模型中获取文件名字符串对应的文件头内容。 */
        @JvmStatic
        @Throws(ZipException::class)
        fun findFileHeaderExact(zipModel: ZipModel?, fileName: String): FileHeader? {
            // The checks run in this order, and each throws ZipException rather than returning
            // null, so only a populated model can give a null result, meaning no match.
            if (zipModel == null)
                throw ZipException("zip model is null, cannot determine file header with exact match for fileName: $fileName")
            if (!Zip4jUtil.isStringNotNullAndNotEmpty(fileName))
                throw ZipException("file name is null, cannot determine file header with exact match for fileName: $fileName")
            val directory = zipModel.centralDirectory
            if (directory == null)
                throw ZipException("central directory is null, cannot determine file header with exact match for fileName: $fileName")
            val fileHeaders = directory.fileHeaders
            if (fileHeaders == null)
                throw ZipException("file Headers are null, cannot determine file header with exact match for fileName: $fileName")

            // An empty header list returns null. Headers with empty names are skipped, and the
            // comparison is exact and case-sensitive, so the first equal name wins.
            if (fileHeaders.size != 0) {
                for (fileHeader in zipModel.centralDirectory.fileHeaders as List<FileHeader>) {
                    val currentFileName = fileHeader.fileName
                    if (!Zip4jUtil.isStringNotNullAndNotEmpty(currentFileName)) continue
                    if (fileName.equals(currentFileName))
                        return fileHeader
                }
            }
            return null
        }

        /** 返回第一个非空的系统属性值，都为空时返回空字符串。 */
        @JvmStatic
        fun getFirstSystemProperty(properties: Array<String>): String {
            // Properties are tried in array order, and each one may go through every lookup in
            // getSystemProperty. An empty array returns "".
            for (value in properties) {
                val fetchedPropertyValue = getSystemProperty(value)
                if (fetchedPropertyValue.isNotEmpty()) {
                    return fetchedPropertyValue
                }
            }
            return ""
        }

        /** 通过 getprop 命令读取系统属性。 */
        @JvmStatic
        @Throws(IOException::class)
        fun readSystemProperty(property: String?): String? {
            var reader: BufferedReader? = null
            return try {
                // Runs the getprop command with the property name and reads just the first line of
                // its output. readLine returns null when the command prints nothing.
                val process: java.lang.Process = java.lang.Runtime.getRuntime().exec("getprop $property")
                reader = BufferedReader(
                    InputStreamReader(
                        process.inputStream
                    ), 1024
                )
                reader.readLine()
            } finally {
                if (reader != null) {
                    try {
                        reader.close()
                    } catch (e: IOException) {
                        // ignore
                    }
                }
            }
        }

        /** 依次通过反射、getprop 命令和 build.prop 文件读取系统属性，读不到时返回空字符串。 */
        @JvmStatic
        fun getSystemProperty(property: String?): String {
            // A null or empty name skips every lookup and returns "". Otherwise each of the three
            // sources is tried only while the previous one gave null or "".
            if (property != null && property.isNotEmpty()) {
                var fetchedPropertyValue: String? = null
                // Try to call SystemProperties.get(name, defaultValue) through reflection first
                try {
                    val systemPropertyClazz: Class<*> =
                        Class.forName("android.os.SystemProperties")
                    val getMethod: Method = systemPropertyClazz.getMethod(
                        "get",
                        String::class.java, String::class.java
                    )
                    fetchedPropertyValue = getMethod.invoke(
                        systemPropertyClazz,
                        property,
                        ""
                    ) as String?
                } catch (e: Exception) {
                    // Do nothing. Fetch the property value using shell
                }
                if (fetchedPropertyValue != null && fetchedPropertyValue.isNotEmpty()) {
                    return fetchedPropertyValue
                }
                try {
                    fetchedPropertyValue = readSystemProperty(property)
                } catch (e: IOException) {
                    // Do nothing. Fetch the property value using properties file
                }
                if (fetchedPropertyValue != null && fetchedPropertyValue.isNotEmpty()) {
                    return fetchedPropertyValue
                }
                try {
                    val properties = Properties()
                    // Reads build.prop from Environment.getRootDirectory(). A missing or
                    // unreadable file is an IOException and is ignored, but any other Throwable is
                    // rethrown to the caller.
                    val propertyFile: File =
                        File(File(Environment.getRootDirectory(), "build.prop").toString())
                    val fis: InputStream = FileInputStream(propertyFile)
                    try {
                        properties.load(fis)
                        fetchedPropertyValue = properties.getProperty(property, "")
                    } finally {
                        fis.close()
                    }
                } catch (e: Throwable) {
                    if (e !is IOException) {
                        throw e
                    }
                }
                if (fetchedPropertyValue != null && fetchedPropertyValue.isNotEmpty()) {
                    return fetchedPropertyValue
                }
            }
            return ""
        }

        /** 是否有任一系统属性的值非空。 */
        @JvmStatic
        fun hasSystemProperty(properties: Array<String>): Boolean {
            // anyMatch stops at the first property with a non-empty value, so later entries are
            // not looked up.
            return Arrays.stream(properties).anyMatch { prop: String? ->
                !TextUtils.isEmpty(
                    getSystemProperty(prop)
                )
            }
        }

        /**
         * Truncates a string to as many perceived characters as possible without exceeding a number
         * of code points limit.
         *
         * @param maximumCodePoints the maximum amount of code points in the truncated output
         * @param source the input string which will be truncated
         * @return a string truncated to the maximum number of perceived characters without going above
         * the code points limit
         */
        @JvmStatic
        fun truncateToCodePoints(
            maximumCodePoints: Int,
            source: String
        ): TruncatedText {
            var codePointCount = 0
            var inputIterator = 0

            // Advances by whole code points, so a surrogate pair moves the index by two chars but
            // counts as one. For example, "abc" with a limit of 3 ends at index 3, equal to the
            // length, and returns the source untruncated with the flag false.
            while (inputIterator < source.length && codePointCount < maximumCodePoints) {
                inputIterator += Character.charCount(source.codePointAt(inputIterator))
                codePointCount++
            }
            if (inputIterator == source.length) {
                return TruncatedText(source, false)
            }

            val localeIndependentBreakIterator: BreakIterator =
                BreakIterator.getCharacterInstance(Locale.ROOT)

            localeIndependentBreakIterator.setText(source)

            // Truncate the result to perceived character boundaries
            if (!localeIndependentBreakIterator.isBoundary(inputIterator)) {
                inputIterator = localeIndependentBreakIterator.preceding(inputIterator)
                // preceding returns BreakIterator.DONE, which is -1, when no earlier boundary
                // exists, so the index is clamped to 0 to give an empty truncated string.
                if (inputIterator < 0) {
                    inputIterator = 0
                }
            }

            val truncatedInput = source.substring(0, inputIterator)

            return TruncatedText(truncatedInput, true)
        }
    }
}
