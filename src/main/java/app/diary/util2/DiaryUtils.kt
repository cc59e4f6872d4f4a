/*
 * Groups static helpers used across the diary app: SQLite and Room query utilities, a tagged
 * binary encoding for androidx.work Data, a vector path-string parser, an OkHttp Handshake
 * builder, logging wrappers, device checks, place lookups and the diary backup import. The import
 * path runs through importDiaryBackup, which builds a RestoreResult from sync index files;
 * mergeReviewsIntoRecords then installs review packages for those records. saveSyncInfoList writes
 * such a RestoreResult's records to disk. readCloudSource and resolveReviewImage are shared by the
 * review merge. Encoding and decoding must stay in step: writeTypedValue and readTypedValue use
 * the same type tags 0 to 14.
 */
package app.diary.util2

import kotlinx.coroutines.launch
import android.app.Activity
import android.content.res.Configuration
import android.database.AbstractWindowedCursor
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Build
import android.util.Log
import app.bridge.ItemTransform
import app.callbacks.ReloadDiariesThenRun
import app.callbacks.PreviewActions
import app.cloud.CloudFileItem
import app.common.AppUtils
import app.dialog2.SwitchComparator
import app.dialog2.TieBreakComparator
import app.diary.dispatch.LambdaDispatcher
import app.diary.importer.ReadOnlySourceWrite
import app.diary.sync.CloudSourceReader
import app.diary.sync.ReadOnlySourcePublish
import app.diary.sync.RestoreResult
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import app.graphics.PathNode
import androidx.room.RoomDatabase
import app.settings.AppSettingsUtils
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteQuery
import app.util.Helpers
import net.lingala.zip4j.ZipFile
import collections.ListSupplier
import com.lp.diary.time.lock.data.cloud.CloudSyncInfoList
import com.lp.diary.time.lock.feature.location.LocationArchive
import com.lp.diary.time.lock.feature.location.LocationSnapshot
import com.lp.diary.time.lock.feature.location.NamedPlace
import app.diary.sync.SourceRecord
import com.lp.diary.time.lock.feature.review.CommentMerger
import com.lp.diary.time.lock.feature.review.DiaryComment
import com.lp.diary.time.lock.feature.review.CommentImageStore
import com.lp.diary.time.lock.feature.sync.CloudIndexParser
import com.lp.diary.time.lock.feature.sync.CloudIndexSession
import com.lp.diary.time.lock.feature.sync.DiaryIndexState
import com.lp.diary.time.lock.feature.sync.DiarySyncBuckets
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.security.NoSuchAlgorithmException
import java.security.cert.Certificate
import java.util.ArrayList
import java.util.Locale
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import kotlin.math.max
import okhttp3.CipherSuite
import okhttp3.Handshake
import okhttp3.TlsVersion
import okhttp3.internal.immutableListOf
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class DiaryUtils {
    abstract fun perform()

    companion object {
        @JvmField
        var workModel: androidx.work.impl.model.c_2? = null

        @JvmStatic
        @Throws(IOException::class)
        fun dropFtsSyncTriggers(db: SupportSQLiteDatabase) {
            // All trigger names are read into a list, and the cursor is closed by use before any
            // DROP runs, so the schema is not changed while sqlite_master is still being iterated.
            val triggerNames = buildList<String> {
                (db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'") as Cursor).use { cursor ->
                    while (cursor.moveToNext()) {
                        add(cursor.getString(0))
                    }
                }
            }
            // Only triggers with Room's FTS content-sync prefix are dropped; any other trigger
            // stays, and IF EXISTS keeps a repeated call from failing.
            for (s in triggerNames) {
                if (s.startsWith("room_fts_content_sync_")) {
                    db.execSQL("DROP TRIGGER IF EXISTS ".plus(s))
                }
            }
        }

        @JvmStatic
        fun cropBitmap(image: Bitmap, z: Boolean): Bitmap {
            // Crops a fixed share off the left edge and takes a fixed share of the width and
            // height. For a 350 by 142 bitmap, d1 is 20.0, so the crop starts at x 20, is 330 wide
            // and 132 tall; z rounds a fractional left offset up rather than truncating it.
            val d: Double = image?.width?.toDouble()!!
            val d1 = d * 0.05714285714285714
            return Bitmap.createBitmap(image, (if (z) Math.ceil(d1) else d1).toInt(),
                0, (image.width * 0.9428571428571428).toInt(),
                (image.height * 132.0f / 142).toInt())
        }

        @JvmStatic
        fun createAdjustedTypeface(configuration: Configuration, typeface: Typeface?): Typeface? {
            var typeface1: Typeface? = null
            // Font weight adjustment exists only from API 31. Below that, when the adjustment is
            // Int.MAX_VALUE (the undefined value), or when it is zero, the result is null. A null
            // typeface with a nonzero adjustment also gives null.
            val sdk: Int = Build.VERSION.SDK_INT
            if (sdk >= 31) {
                val adjustment: Int = configuration.fontWeightAdjustment
                if (adjustment != Int.MAX_VALUE) {
                    if (configuration.fontWeightAdjustment != 0) {
                        if (typeface != null) {
                            // The summed weight is clamped to 1..1000. For example, 400 + 300
                            // gives 700, while 900 + 300 would be 1100 and is clamped to 1000.
                            val weight: Int = typeface.weight.plus(configuration.fontWeightAdjustment)
                            typeface1 = Typeface.create(typeface,
                                weight.coerceIn(1, 1000), typeface.isItalic)
                        }
                        return typeface1
                    }
                }
                return null
            }
            return null
        }

        // Returns a new array of exactly i floats. It is truncated when i is below the source
        // length and zero-padded when i is above it, so copyFloatArray([1,2,3], 2) gives [1,2] and
        // copyFloatArray([1], 3) gives [1,0,0]. A negative i throws IllegalArgumentException.
        @JvmStatic
        fun copyFloatArray(fs: FloatArray, i: Int): FloatArray {
            if (!(i >= 0)) {
                throw IllegalArgumentException()
            } else {
                val length: Int = fs.size
                if (length < 0) {
                    throw ArrayIndexOutOfBoundsException()
                } else {
                    val min = Math.min(i, length)
                    val fs1 = FloatArray(i)
                    System.arraycopy(fs, 0, fs1, 0, min)
                    return fs1
                }
            }
        }

        // Writes one entry as a tag byte, then the payload, then the key in modified UTF-8.
        // readTypedValue only decodes the payload for a tag its caller already read, so a reader
        // must take the tag, then the value, then the key, in that order.
        @JvmStatic
        @Throws(IOException::class)
        fun writeTypedValue(dataOutput: DataOutputStream, key: String, value: Any?) {
            when (value) {
                null -> dataOutput.writeByte(0)
                is Boolean -> {
                    dataOutput.writeByte(1)
                    dataOutput.writeBoolean(value)
                }
                is Byte -> {
                    dataOutput.writeByte(2)
                    dataOutput.writeByte(value.toInt())
                }
                is Int -> {
                    dataOutput.writeByte(3)
                    dataOutput.writeInt(value)
                }
                is Long -> {
                    dataOutput.writeByte(4)
                    dataOutput.writeLong(value)
                }
                is Float -> {
                    dataOutput.writeByte(5)
                    dataOutput.writeFloat(value)
                }
                is Double -> {
                    dataOutput.writeByte(6)
                    dataOutput.writeDouble(value)
                }
                is String -> {
                    dataOutput.writeByte(7)
                    dataOutput.writeUTF(value)
                }
                is Array<*> -> {
                    // The tag is chosen by the exact runtime array class, so only boxed arrays
                    // like Array<Int> match. Primitive arrays such as IntArray are not Array<*>
                    // and reach the final else, and an Array<Any> holding Ints is rejected here.
                    val type: Int = when (value.javaClass) {
                        Array<Boolean>::class.java -> 8
                        Array<Byte>::class.java -> 9
                        Array<Int>::class.java -> 10
                        Array<Long>::class.java -> 11
                        Array<Float>::class.java -> 12
                        Array<Double>::class.java -> 13
                        Array<String>::class.java -> 14
                        else -> throw IllegalArgumentException("Unsupported value type "
                                + value.javaClass.kotlin.qualifiedName)
                    }
                    dataOutput.writeByte(type)
                    dataOutput.writeInt(value.size)
                    // Each array is written as its element count followed by the elements. A null
                    // element in a boolean or numeric array is written as false or zero and reads
                    // back that way, not as null.
                    for (o in value) {
                        when (type) {
                            8 -> dataOutput.writeBoolean((o as? Boolean) == true)
                            9 -> dataOutput.writeByte(((o as? Byte) ?: 0).toInt())
                            10 -> dataOutput.writeInt((o as? Int) ?: 0)
                            11 -> dataOutput.writeLong((o as? Long) ?: 0L)
                            12 -> dataOutput.writeFloat((o as? Float) ?: 0f)
                            13 -> dataOutput.writeDouble((o as? Double) ?: 0.0)
                            // null strings are written as a marker value
                            14 -> dataOutput.writeUTF((o as? String) ?: "androidx.work.Data-95ed6082-b8e9-46e8-a73f-ff56f00f5d9d")
                        }
                    }
                }
                else -> throw IllegalArgumentException("Unsupported value type "
                        + value.javaClass.kotlin.qualifiedName)
            }
            // The key is written last, after the value.
            dataOutput.writeUTF(key)
        }

        // Splits a path string into one PathNode per command letter, each holding the numbers that
        // follow it. "M10,20L5-3z" gives M[10,20], L[5,-3] and z[]. The first segment always
        // starts at index 0, whatever character is there. An empty string gives an empty array.
        @JvmStatic
        fun parsePathData(s: String): Array<PathNode> {
            val list = ArrayList<PathNode>()
            var start = 0
            var end = 1
            while (end < s.length) {
                // advance to the next command letter; exponent markers are not commands
                while (end < s.length) {
                    val c = s[end]
                    // A product of at most zero means c lies between the two bounds, so this tests
                    // for an ASCII letter in A–Z or a–z, excluding e and E.
                    if (((c - 'Z') * (c - 'A') <= 0 || (c - 'z') * (c - 'a') <= 0) && c != 'e' && c != 'E') {
                        break
                    }
                    end++
                }

                // The segment runs from the current command letter up to, but not including, the
                // next one, and is trimmed. A segment left empty after trimming adds no node.
                val substring = s.substring(start, end).trim()
                if (substring.isNotEmpty()) {
                    val fs: FloatArray = if (substring[0] != 'z' && substring[0] != 'Z') {
                        try {
                            // The segment length bounds how many numbers it can hold, so the array
                            // never overflows. copyFloatArray later trims it to count.
                            val values = FloatArray(substring.length)
                            val length = substring.length
                            var count = 0
                            var pos = 1
                            while (pos < length) {
                                var afterExponent = false
                                var seenDot = false
                                var endOfNumber = false
                                var nextStartsHere = false
                                var scan = pos
                                // One number ends at a space or a comma, which are consumed. It
                                // also ends at a minus sign that is not its first character and
                                // does not follow an exponent marker, or at a second dot; these
                                // are left in place to start the next number. Thus "5-3" gives 5
                                // and -3, "1e-5" stays one number, and ".5.5" gives 0.5 and 0.5.
                                while (scan < substring.length) {
                                    when (substring[scan]) {
                                        ' ' -> {
                                            afterExponent = false
                                            endOfNumber = true
                                        }
                                        'E', 'e' -> afterExponent = true
                                        ',' -> {
                                            afterExponent = false
                                            endOfNumber = true
                                        }
                                        '-' -> {
                                            // a minus sign starts a new number unless it follows an exponent
                                            if (scan != pos && !afterExponent) {
                                                endOfNumber = true
                                                nextStartsHere = true
                                            }
                                            afterExponent = false
                                        }
                                        '.' -> {
                                            // a second dot starts a new number
                                            if (!seenDot) {
                                                seenDot = true
                                            } else {
                                                endOfNumber = true
                                                nextStartsHere = true
                                            }
                                            afterExponent = false
                                        }
                                        else -> afterExponent = false
                                    }
                                    if (endOfNumber) {
                                        break
                                    }
                                    scan++
                                }
                                // Adjacent separators, as in "1,,2", produce an empty token that
                                // is skipped instead of being parsed.
                                if (pos < scan) {
                                    values[count] = substring.substring(pos, scan).toFloat()
                                    count++
                                }
                                // When the ending character begins the next number, the scan
                                // resumes on it; otherwise the separator is stepped over.
                                pos = if (nextStartsHere) scan else scan + 1
                            }
                            copyFloatArray(values, count)
                        } catch (numberFormatException: NumberFormatException) {
                            throw RuntimeException(
                                Helpers.concatAll("error in parsing \"", substring, "\""), numberFormatException)
                        }
                    } else {
                        // Close commands always get no numbers, even if digits follow them.
                        FloatArray(0)
                    }
                    list.add(PathNode(substring[0], fs))
                }
                // The next segment starts at the letter that ended this one.
                start = end
                end++
            }
            // A final command that is a single character, such as the z in "M1 2z", is never
            // reached by the loop body, because the loop stops once end passes the string length.
            // It is added here with no numbers. A lone "M" is handled the same way.
            if (end - start == 1 && start < s.length) {
                val fs: FloatArray = FloatArray(0)
                list.add(PathNode(s[start], fs))
            }
            return list.toTypedArray()
        }

        // Returns a new array with a new PathNode built from each original by PathNode's copy
        // constructor, so replacing entries in the result does not touch the input array.
        @JvmStatic
        fun copyPathData(nodes: Array<PathNode>): Array<PathNode> {
            val copies = Array(nodes.size) { PathNode(nodes[it]) }
            return copies
        }

        // Decodes the payload for a tag already read by the caller, mirroring writeTypedValue.
        // Arrays come back as boxed arrays (tag 10 gives Array<Int>), and in tag 14 the marker
        // string turns back into a null element.
        @JvmStatic
        @Throws(IOException::class)
        fun readTypedValue(dataInput: DataInputStream, type: Byte): java.io.Serializable? {
            val value: java.io.Serializable? = if (type.toInt() == 0) {
                null
            } else if (type.toInt() == 1) {
                java.lang.Boolean.valueOf(dataInput.readBoolean())
            } else if (type.toInt() == 2) {
                java.lang.Byte.valueOf(dataInput.readByte())
            } else if (type.toInt() == 3) {
                Integer.valueOf(dataInput.readInt())
            } else if (type.toInt() == 4) {
                java.lang.Long.valueOf(dataInput.readLong())
            } else if (type.toInt() == 5) {
                java.lang.Float.valueOf(dataInput.readFloat())
            } else if (type.toInt() == 6) {
                java.lang.Double.valueOf(dataInput.readDouble())
            } else if (type.toInt() == 7) {
                dataInput.readUTF()
            } else if (type.toInt() == 8) {
                val size = dataInput.readInt()
                Array(size) { dataInput.readBoolean() }
            } else if (type.toInt() == 9) {
                val size = dataInput.readInt()
                Array(size) { dataInput.readByte() }
            } else if (type.toInt() == 10) {
                val size = dataInput.readInt()
                Array(size) { dataInput.readInt() }
            } else if (type.toInt() == 11) {
                val size = dataInput.readInt()
                Array(size) { dataInput.readLong() }
            } else if (type.toInt() == 12) {
                val size = dataInput.readInt()
                Array(size) { dataInput.readFloat() }
            } else if (type.toInt() == 13) {
                val size = dataInput.readInt()
                Array(size) { dataInput.readDouble() }
            } else if (type.toInt() == 14) {
                val size = dataInput.readInt()
                Array(size) {
                    val s = dataInput.readUTF()
                    // the marker value stands for a null string
                    if (s == "androidx.work.Data-95ed6082-b8e9-46e8-a73f-ff56f00f5d9d") null else s
                }
            } else {
                // Any tag outside 0..14 throws, so a stream that is misaligned or was written by
                // another encoder fails here.
                throw IllegalStateException(com.tencent.mm.opensdk.modelbiz.a_2.k("Unsupported type ", type.toInt()))
            }
            return value
        }

        // Encodes a Data object as two fixed shorts, then the entry count, then one
        // writeTypedValue entry per key. On IOException it logs through WorkManager's Logger and
        // returns an empty array.
        @JvmStatic
        fun serializeData(data: androidx.work.Data): ByteArray {
            return try {
                val out = ByteArrayOutputStream()
                DataOutputStream(out).use { dataOutput ->
                    dataOutput.writeShort(-21521)
                    dataOutput.writeShort(1)
                    val map = data.keyValueMap
                    dataOutput.writeInt(map.size)
                    for ((key, value) in map) {
                        writeTypedValue(dataOutput, key as String, value)
                    }
                    dataOutput.flush()
                    // The size is checked after all entries are written and flushed. Beyond 10240
                    // bytes it throws IllegalStateException, which the IOException handler below
                    // does not catch, so it reaches the caller.
                    if (dataOutput.size() > 10240) {
                        throw IllegalStateException("Data cannot occupy more than 10240 bytes when serialized")
                    }
                    out.toByteArray()
                }
            } catch (e: IOException) {
                androidx.work.Logger.get().error(androidx.work.Logger.tagWithPrefix("Data"), "Error in Data#toByteArray: ", e)
                ByteArray(0)
            }
        }

        // A MemoizingSupplier or NonSerializableMemoizingSupplier is returned unchanged, so it is
        // never wrapped twice. Any other supplier that is Serializable is wrapped in
        // MemoizingSupplier. All remaining suppliers go into a new
        // NonSerializableMemoizingSupplier whose a field is set to the input.
        @JvmStatic
        fun toSerializable(supplier: com.google.android.gms.internal.auth.Supplier): com.google.android.gms.internal.auth.Supplier {
            val value = when (supplier) {
                is com.google.android.gms.internal.auth.NonSerializableMemoizingSupplier -> supplier
                is com.google.android.gms.internal.auth.MemoizingSupplier -> supplier
                is java.io.Serializable -> com.google.android.gms.internal.auth.MemoizingSupplier(supplier)
                else -> com.google.android.gms.internal.auth.NonSerializableMemoizingSupplier().apply { this.a = supplier }
            }
            return value
        }

        // True only for a finite value from 0.0 to 30.0 inclusive. Null, NaN and infinities give
        // false; 12.5 passes and 30.0001 does not.
        @JvmStatic
        fun isValueWithinLimit(d: Double?): Boolean {
            val value = if (d != null) {
                val it: Double = d
                !java.lang.Double.isInfinite(it) && !java.lang.Double.isNaN(it)
            } else {
                false
            }
            return value && d!! >= 0.0 && d <= 30.0
        }

        // Converts a completed SSLSession into an OkHttp Handshake. A missing cipher suite or
        // protocol throws IllegalStateException. The null cipher suites and protocol "NONE" throw
        // IOException, since they describe a session with no negotiated handshake.
        @JvmStatic
        @Throws(IOException::class)
        fun createHandshake(session: SSLSession): Handshake {
            val cipherSuite: String = session.cipherSuite ?: throw IllegalStateException("cipherSuite == null")
            if (cipherSuite != "TLS_NULL_WITH_NULL_NULL" && cipherSuite != "SSL_NULL_WITH_NULL_NULL") {
                val cipherSuiteForTls: CipherSuite = CipherSuite.forJavaName(cipherSuite)
                val tlsVersion: String = session.protocol ?: throw IllegalStateException("tlsVersion == null")
                if ("NONE" != tlsVersion) {
                    val version: TlsVersion = TlsVersion.forJavaName(tlsVersion)
                    // An unverified peer gives an empty peer certificate list instead of failing
                    // the whole handshake. Local certificates likewise become an empty list when
                    // absent.
                    val peerCertificatesNoException = try {
                        val peerCertificates: Array<Certificate>? = session.peerCertificates
                        if (peerCertificates != null) immutableListOf(*peerCertificates) else emptyList()
                    } catch (e: SSLPeerUnverifiedException) {
                        emptyList()
                    }
                    val localCertificatesNoNull: Array<Certificate>? = session.localCertificates
                    val localNoNull =
                        if (localCertificatesNoNull != null) immutableListOf(*localCertificatesNoNull) else emptyList()
                    return Handshake.get(version, cipherSuiteForTls, peerCertificatesNoException, localNoNull)
                } else throw IOException("tlsVersion == NONE")
            } else throw IOException("cipherSuite == ".plus(cipherSuite))
        }

        // Checks only the first count slots; slots from index count upward are not inspected. The
        // NullPointerException message carries the first null index found.
        @JvmStatic
        fun checkNotNullElements(count: Int, elements: Array<Any?>) {
            var index = 0
            while (index < count) {
                if (elements[index] == null) {
                    throw NullPointerException(com.tencent.mm.opensdk.modelbiz.a_2.k("at index ", index))
                }
                index++
            }
        }

        //[log 相關]
        @JvmStatic
        fun logVerbose(tag: String, content: String) {
            // Prefixes the content with the current thread's name and ":" and passes it, with the
            // tag, to a_2.s, the same call logInfo makes.
            com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", content, tag)
        }

        // Passes the thread name, ":" and the content, with the tag, to a_2.v. log and logWarning
        // route to the same call.
        @JvmStatic
        fun logDebug(tag: String, content: String) {
            com.tencent.mm.opensdk.modelbiz.a_2.v(Thread.currentThread().name, ":", content, tag)
        }

        @JvmStatic
        fun log(tag: String, content: String) = logDebug(tag, content)

        // Uses the same call as logDebug.
        @JvmStatic
        fun logWarning(tag: String, content: String) {
            com.tencent.mm.opensdk.modelbiz.a_2.v(Thread.currentThread().name, ":", content, tag)
        }

        // Logs at error level straight through android.util.Log. A null exception, or one without
        // a message, appends the text "null" after " localizedMessage:".
        @JvmStatic
        fun logException(exception: Exception?, tag: String, content: String) {
            val localizedMessage = exception?.localizedMessage
            Log.e(tag, Helpers.concatFive(Thread.currentThread().name, ":", content, " localizedMessage:", localizedMessage.toString()))
        }

        @JvmStatic
        fun logInfo(tag: String, content: String) {
            com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", content, tag)
        }

        // Same as logInfo(tag, content), with the fixed tag "LPLog".
        @JvmStatic
        fun logInfo(content: String) {
            com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", content, "LPLog")
        }

        // The full stack trace is appended after preContent and a newline, and logException then
        // adds the localized message as well.
        @JvmStatic
        fun logStackTrace(e: Exception, tag: String, preContent: String) {
            val sw = StringWriter()
            e.printStackTrace(PrintWriter(sw))
            logException(e, tag, preContent + "\n" + sw.toString())
        }

        // Resolves imageName inside directory and rejects any name whose canonical path is the
        // directory itself or lies outside it. For example, "." or "../x.png" throw IOException,
        // while "a/b.png" passes. The returned file is the non-canonical File(directory,
        // imageName).
        @Throws(IOException::class)
        private fun resolveReviewImage(directory: File, imageName: String): File {
            val file = File(directory, imageName)
            val base = directory.canonicalFile.toPath()
            val target = file.canonicalFile.toPath()
            // Comparing canonical paths means ".." segments and symbolic links are resolved before
            // the containment check.
            if (target == base || !target.startsWith(base)) {
                throw IOException("Invalid review image name: $imageName")
            }
            return file
        }

        // Replaces any existing SyncInfoList file in the folder with the encoded archive of the
        // restored records.
        @JvmStatic
        fun saveSyncInfoList(state: RestoreResult<DiarySyncRecord>, cloudDataFolder: File) {
            val outPutFile = File(cloudDataFolder, "SyncInfoList")
            outPutFile.writeText(DiarySyncBuckets.encodeArchive(state.records))
        }

        // Reads a whole cloud source into memory in 64 KiB chunks. item.cloudBean must be a
        // SourceRecord, or the cast throws. A null stream from open throws IOException, and the
        // stream is closed by use on every path.
        @JvmStatic
        fun readCloudSource(item: CloudFileItem, checkpoint: Function0<Any?>): ByteArray {
            val bufferSize = 64 * 1024
            // checkpoint runs once before opening and again before each read, so an exception from
            // it stops the copy between chunks and still closes the stream.
            checkpoint.invoke()
            val source = item.cloudBean as SourceRecord
            val content = source.open.invoke() as java.io.InputStream?
                ?: throw IOException("Cannot open cloud directory file: " + source.sourceName)
            return content.use { stream ->
                val output = ByteArrayOutputStream()
                val buffer = ByteArray(bufferSize)
                while (true) {
                    checkpoint.invoke()
                    val read = stream.read(buffer)
                    if (read < 0) {
                        break
                    }
                    output.write(buffer, 0, read)
                }
                output.toByteArray()
            }
        }

        // Matches devices by three checks on Build fields. Build.SOC_MANUFACTURER exists only from
        // API 31, so that check is guarded by the version test. Hardware names are lowercased with
        // Locale.ROOT, so the prefix checks do not depend on the device language.
        @JvmStatic
        fun isItelOrUnisocDevice(): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                Build.SOC_MANUFACTURER.equals("Spreadtrum", ignoreCase = true)
            ) {
                true
            } else if (Build.HARDWARE.lowercase(Locale.ROOT).startsWith("ums")) {
                true
            } else {
               (Build.MANUFACTURER.equals("Itel", ignoreCase = true) ||
                    Build.BRAND.equals("Itel", ignoreCase = true)) &&
                    Build.HARDWARE.lowercase(Locale.ROOT).startsWith("sp")
            }
        }

        // Null Build fields are dropped. Each remaining value is trimmed and lowercased with
        // Locale.ROOT before being compared against the two accepted names, so surrounding spaces
        // or letter case do not affect the match.
        @JvmStatic
        fun isVivoDevice(): Boolean {
            val normalized = listOf(Build.MANUFACTURER, Build.BRAND)
                .filterNotNull()
                .map { it.trim().lowercase(Locale.ROOT) }
            return normalized.any { it in setOf("vivo", "iqoo") }
        }

        // With openEditorDirectly set, the editor opens at once with editorRequest as "note_id".
        // Otherwise PreviewActions is run by ReloadDiariesThenRun in a coroutine on a new
        // MainScope, and the method returns before that work finishes.
        @JvmStatic
        fun launchEditorWithRequest(activity: Activity, editorRequest: Int) {
            if (AppSettingsUtils.openEditorDirectly) {
                activity.startActivity(android.content.Intent(activity, DiaryEditorActivity::class.java).putExtra("note_id", editorRequest))
                return
            }
            val n = PreviewActions(activity, editorRequest, 0)
            kotlinx.coroutines.MainScope().launch { ReloadDiariesThenRun(n).run() }
        }

        // Returns null unless requireCap is true and cap is finite and within 0..60; for example,
        // cap 75 gives null. Otherwise it keeps places that are not deleted and have a non-blank
        // name. Of those, it keeps only places whose distance from reference is known and at most
        // about 100 m. It then orders the place–distance pairs with the given comparator chain and
        // returns the first place, or null when none remain.
        @JvmStatic
        fun findNearestPlace(
            reference: LocationSnapshot,
            cap: Double,
            requireCap: Boolean,
            places: List<NamedPlace>
        ): NamedPlace? {
            if (!requireCap || cap.isInfinite() || cap.isNaN() || cap !in 0.0..60.0) return null
            return places.filter { !it.isDeleted && !it.displayName.isBlank() }.mapNotNull { place ->
                reference.distanceMeters(place.position)?.takeIf { it <= 100.0000001 }?.let { place to it }
            }.sortedWith(TieBreakComparator(15, SwitchComparator(28))).firstOrNull()?.first
        }

        // Returns null when reference is null, or when either snapshot's accuracy is not a finite
        // value within 0..30. For example, an accuracy of 45 gives null. Otherwise it returns the
        // result of reference.distanceMeters.
        @JvmStatic
        fun distanceBetween(
            reference: LocationSnapshot?,
            other: LocationSnapshot
        ): Double? {
            if (reference == null) return null
            if (!isValueWithinLimit(reference.accuracyMeters) || !isValueWithinLimit(other.accuracyMeters)) return null
            return reference.distanceMeters(other)
        }

        // A name that normalizes to nothing gives an empty list. Otherwise it returns the
        // non-deleted places whose normalized display name equals the normalized query. withIndex
        // attaches each match's position in the filtered list before sorting, so the comparator
        // can use that order and currentLocation.
        @JvmStatic
        fun findPlacesByName(
            name: String,
            places: List<NamedPlace>,
            currentLocation: LocationSnapshot?
        ): List<NamedPlace> {
            val normalizedName = AppUtils.normalizeName(name)
            if (normalizedName.length == 0) return emptyList()
            return places
                .filter { !it.isDeleted && AppUtils.normalizeName(it.displayName) == normalizedName }
                .withIndex()
                .sortedWith(TieBreakComparator(17, TieBreakComparator(16, currentLocation)))
                .map { it.value }
        }

        // Runs a query on a Room database. With copyIfPartial set, a windowed cursor whose window
        // holds fewer rows than the full result is copied row by row into a MatrixCursor, and the
        // original cursor is closed. In every other case the original cursor is returned open.
        @JvmStatic
        fun queryDatabase(db: RoomDatabase, sqLiteQuery: SupportSQLiteQuery, copyIfPartial: Boolean): Cursor {
            val cursor = db.query(sqLiteQuery)
            if (copyIfPartial && cursor is AbstractWindowedCursor) {
                val count = cursor.count
                // Without a window, every row counts as present and no copy is made. For example,
                // 5000 rows with 1200 in the window are copied, while 300 rows with all 300 in the
                // window are not.
                val rowsInWindow = if (cursor.hasWindow()) cursor.window.numRows else count
                // the window does not hold every row, so copy the result into memory
                if (rowsInWindow < count) {
                    return cursor.use { source ->
                        val copy = MatrixCursor(source.columnNames, source.count)
                        while (source.moveToNext()) {
                            val row = arrayOfNulls<Any>(source.columnCount)
                            val columnCount = source.columnCount
                            for (i in 0 until columnCount) {
                                // Types 0 to 4 are Cursor.FIELD_TYPE_NULL, INTEGER, FLOAT, STRING
                                // and BLOB, so each value keeps its stored type in the copy.
                                when (source.getType(i)) {
                                    0 -> row[i] = null
                                    1 -> row[i] = source.getLong(i)
                                    2 -> row[i] = source.getDouble(i)
                                    3 -> row[i] = source.getString(i)
                                    4 -> row[i] = source.getBlob(i)
                                    else -> throw IllegalStateException()
                                }
                            }
                            copy.addRow(row)
                        }
                        copy
                    }
                }
            }
            return cursor
        }

        // Builds RestoreResult from a backup's sync index. It returns null when the files have no
        // sync info with the per-diary layout and no bucket files appear in localDeletedFiles. It
        // throws when the index cannot be loaded, or when it yields no diaries although the backup
        // shows signs that it should. The preflight folder is temporary and is removed whatever
        // happens.
        @JvmStatic
        fun importDiaryBackup(
            files: List<SourceRecord>,
            localDeletedFiles: List<SourceRecord>?,
            cloudDataFolder: File,
            runDispatch: ItemTransform
        ): RestoreResult<DiarySyncRecord>? {
            val local = CloudIndexSession(
                ListSupplier(2, files),
                CloudSourceReader(runDispatch, 0),
                ReadOnlySourcePublish(2),
                ReadOnlySourceWrite(12),
                runDispatch
            )
            val current = local.prepareIndex(CloudIndexParser.syncInfoList, false).candidates
            // The index counts as diary-level only if some candidate's layout is exactly
            // "uuid-sha256-16".
            val hasDiaryLevelSyncInfo = current.any { (it.value as CloudSyncInfoList).layout == "uuid-sha256-16" }
            if (!hasDiaryLevelSyncInfo) {
                // Without that layout, a file named with either bucket prefix still allows the
                // import to go ahead.
                val hasBucketFiles = (localDeletedFiles ?: emptyList()).any { file ->
                    file.sourceName.startsWith("SyncInfoBucket_") || file.sourceName.startsWith("C_SyncInfoBucket_")
                }
                if (!hasBucketFiles) return null
            }

            val preflight = File(cloudDataFolder, "index-preflight")
            try {
                val result = DiaryIndexState(
                    local,
                    ListSupplier(3, localDeletedFiles),
                    CloudSourceReader(runDispatch, 1),
                    ReadOnlySourcePublish(0),
                    ReadOnlySourceWrite(10),
                    preflight,
                    null,
                    runDispatch
                )
                result.load()
                // Even on the bucket-file path, a load that finds no index is an error, not a null
                // result.
                if (!result.hasIndex) {
                    throw IllegalStateException("No usable diary index in the selected directory")
                }
                // An empty result is accepted only when no bucket was flagged with an empty
                // identity and no candidate's UTF-8 text holds valid sync info. Otherwise the
                // empty list would hide diaries that could not be identified, so it throws
                // instead.
                if (result.records.isEmpty()) {
                    val hasFlaggedCandidate = result.buckets.any {
                        it.hadEmptyIdentity
                    }
                    if (hasFlaggedCandidate || current.any {
                            CloudIndexParser.containsValidSyncInfo(String(it.bytes, Charsets.UTF_8))
                        }) {
                        throw IllegalStateException("Backup contains no identifiable diaries")
                    }
                }
                val records = result.records
                // Maps each record id to its collected comment references. If two records share an
                // id, associate keeps the last one.
                return RestoreResult(records, records.associate {
                    it.id to result.collectCommentRefs(it.id)
                })
            } finally {
                // The preflight folder is deleted on success and on failure alike.
                preflight.deleteRecursively()
            }
        }

        // Builds a LocationArchive from the files that h_2.t accepts against "DiaryLocations".
        // Each byte array is fetched by LambdaDispatcher, and its result must be a ByteArray.
        @JvmStatic
        @Throws(IOException::class)
        fun importLocationArchive(
            files: List<SourceRecord>,
            runDispatch: ItemTransform
        ): LocationArchive {
            val locationFiles = files.filter {
                com.google.android.gms.internal.auth.h_2.t(it.sourceName, "DiaryLocations")
            }
            val items = locationFiles.map { file ->
                CloudFileItem(file.sourceId, null, file.sourceName, file.modifiedTime, null, false, file.sizeBytes, file)
            }
            val result = CloudIndexSession(
                ListSupplier(1, items),
                { item: CloudFileItem -> LambdaDispatcher(2, runDispatch).invoke(item) as ByteArray },
                ReadOnlySourcePublish(1),
                ReadOnlySourceWrite(11),
                runDispatch
            ).prepareIndex(CloudIndexParser.diaryLocations, false)
            // Location files that yield no parsed candidate throw IOException, while having no
            // location files at all is not an error.
            if (!items.isEmpty() && result.candidates.isEmpty()) {
                throw IOException("No usable place index in the selected directory")
            }
            // A missing value becomes a new, empty LocationArchive, so the caller never gets null.
            val archive = result.value as LocationArchive?
            return archive ?: LocationArchive()
        }

        // For each live diary that references review packages, reads, verifies and extracts every
        // candidate package. It folds their comments into one list and installs a merged image
        // directory under ReviewData. It then writes a ReviewContent JSON file there. The
        // reviewRefs map is passed through unchanged.
        @JvmStatic
        @Throws(IOException::class, NoSuchAlgorithmException::class, JSONException::class)
        fun mergeReviewsIntoRecords(
            importedDiaries: RestoreResult<DiarySyncRecord>,
            reviewFiles: List<SourceRecord>,
            cloudDataFolder: File,
            runDispatch: ItemTransform,
            onReviewImported: (File) -> Unit
        ): RestoreResult<DiarySyncRecord> {
            val reviewSources = reviewFiles.map { file ->
                CloudFileItem(file.sourceId, null, file.sourceName, file.modifiedTime, null, false, file.sizeBytes, file)
            }
            return RestoreResult(importedDiaries.records.map { diary ->
                if (diary.toLegacy().isDeleted()) return@map diary
                // Packages come from both the ids gathered by importDiaryBackup and the diary's
                // own commentsRef, as a set, so a name present in both appears once.
                val referencedPackages = (importedDiaries.reviewRefs[diary.id] ?: emptySet()) +
                        listOfNotNull(diary.metadata.commentsRef)
                if (referencedPackages.isEmpty()) return@map diary
                val packages = com.google.android.gms.internal.auth.m_2.selectReviewCandidates(
                    diary.id,
                    referencedPackages,
                    reviewSources
                )
                var mergedComments: List<DiaryComment> = emptyList()
                var remoteComments: List<DiaryComment>? = null
                var remoteUpdateTime = diary.metadata.updatedAt
                var importedAnyPackage = false
                val reviewPackagesDir = File(cloudDataFolder, "ReviewData")
                val installedReviewDir = File(
                    reviewPackagesDir,
                    CommentImageStore.normalizeUuid(diary.id)
                )
                // runDispatch is invoked before each package, ahead of the reads that invoke it
                // per chunk.
                packages.forEach { reviewFile ->
                    runDispatch.invoke()
                    val packageFile = File.createTempFile("review-import-", ".zip", cloudDataFolder)
                    val oldReviewDir = File(cloudDataFolder, packageFile.name + ".contents")
                    val mergedReviewDir = File(cloudDataFolder, packageFile.name + ".merged")
                    try {
                        val source = reviewFile.file
                        // The checksum is verified on the downloaded bytes before they are written
                        // to the temporary zip or opened.
                        val bytes = readCloudSource(source, runDispatch)
                        com.google.android.gms.internal.auth.m_2.verifyPackageChecksum(source, bytes)
                        packageFile.writeBytes(bytes)
                        // The diary id is passed to readReviewBundle only for an exact candidate;
                        // otherwise null is passed.
                        val reviewDiaryId = if (reviewFile.exact) diary.id else null
                        val loadedPackage = com.google.android.gms.internal.auth.m_2.readReviewBundle(packageFile, reviewDiaryId)
                        // A package for a different diary is skipped without counting as imported;
                        // the finally block still removes its temporary files.
                        if (loadedPackage.diaryUuid != CommentImageStore.normalizeUuid(diary.id)) {
                            return@forEach
                        }
                        check(com.google.android.gms.internal.auth.m_2.verifyImages(packageFile, loadedPackage)) {
                            "Review images are missing"
                        }
                        // The callback receives the verified zip before extraction. The file is
                        // deleted in finally, so the callback cannot rely on it afterwards.
                        onReviewImported.invoke(packageFile)
                        ZipFile(packageFile, null).extractAll(oldReviewDir.absolutePath)
                        // Comments accumulate across packages, so each later package merges into
                        // the result of the earlier ones.
                        mergedComments = CommentMerger.mergeComments(mergedComments, loadedPackage.comments)
                        // mkdirs returns false if the directory already exists, so a leftover
                        // merged directory stops the import.
                        check(mergedReviewDir.mkdirs()) {
                            "Cannot create merged review directory"
                        }
                        val existingUuids = loadedPackage.comments.associateBy {
                            it.uuid
                        }
                        mergedComments.filter { comment ->
                            !comment.isDeleted && comment.imageName.length > 0
                        }.forEach { comment ->
                            // images of comments taken from this package come from its contents,
                            // the rest from the already installed review directory
                            val sourceDirectory = if (existingUuids[comment.uuid] == comment) {
                                oldReviewDir
                            } else {
                                installedReviewDir
                            }
                            resolveReviewImage(sourceDirectory, comment.imageName)
                                .copyTo(resolveReviewImage(mergedReviewDir, comment.imageName), true)
                        }
                        // Images are copied before the installed directory is deleted, because
                        // comments not taken from this package read their images from it. The
                        // directory then holds the previous merge, so the next package finds those
                        // images there.
                        if (installedReviewDir.exists() && !installedReviewDir.deleteRecursively()) {
                            throw IllegalStateException("Cannot replace review restore directory")
                        }
                        val parent = requireNotNull(installedReviewDir.parentFile)
                        // Installation is delete-then-rename. If the rename fails, the old
                        // directory is already gone and the check throws.
                        check((parent.isDirectory || parent.mkdirs()) && mergedReviewDir.renameTo(installedReviewDir)) {
                            "Cannot install merged review directory"
                        }
                        // The newest package time wins. remoteComments is kept only for the
                        // package named by the diary's own commentsRef.
                        remoteUpdateTime = max(remoteUpdateTime, loadedPackage.updateTime)
                        if (source.name == diary.metadata.commentsRef) {
                            remoteComments = loadedPackage.comments
                        }
                        importedAnyPackage = true
                    } finally {
                        packageFile.delete()
                        oldReviewDir.deleteRecursively()
                        mergedReviewDir.deleteRecursively()
                    }
                }
                // A diary that references packages must get at least one package installed, or the
                // whole merge throws.
                check(importedAnyPackage) {
                    "Referenced review package does not belong to diary " + diary.id
                }
                // When the merge result equals the comments of the commentsRef package, the
                // metadata is kept unchanged. Otherwise its update time is recomputed from the
                // local time, the newest package time and the merged comments.
                val mergedMetadata = if (mergedComments == remoteComments) {
                    diary.metadata
                } else {
                    diary.metadata.copy(
                        CommentMerger.nextUpdateTime(diary.metadata.updatedAt, remoteUpdateTime, mergedComments)
                    )
                }

                // ReviewContent is written into the newly installed directory, with the normalized
                // diary id, the chosen update time and the merged comments.
                val contentFile = File(installedReviewDir, "ReviewContent")
                contentFile.writeText(JSONObject()
                    .put("diaryUuid", CommentImageStore.normalizeUuid(diary.id))
                    .put("updateTime", mergedMetadata.updatedAt)
                    .put("comments", JSONArray(CommentImageStore.commentsToJson(mergedComments)))
                    .toString())
                diary.copy(metadata = mergedMetadata)
            }, importedDiaries.reviewRefs)
        }
    }
}
