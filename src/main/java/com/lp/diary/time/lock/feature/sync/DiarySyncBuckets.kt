/*
 * Converts diary sync records between their cloud JSON forms and in-memory records, and decides
 * which copy of a diary wins when two copies disagree. Each id hashes to one of sixteen buckets;
 * decodeBucket checks a bucket file's name and MD5, inflates it and passes the text to
 * parseRecords, which validates raw fields, binds them with Moshi and confirms each record sits in
 * its bucket. encodeArchive and dedupeRecords run validateRecord on every record they take in.
 * merge and reconcile order conflicting copies by comparing fields and UTF-8 bytes, so the same
 * pair gives the same winner in either argument order whenever any compared field differs.
 */
package com.lp.diary.time.lock.feature.sync

import com.lp.diary.time.lock.data.cloud.CloudSyncInfoList
import com.lp.diary.time.lock.data.cloud.CloudVersionException
import com.lp.diary.time.lock.data.cloud.DiarySyncArchive
import com.lp.diary.time.lock.data.cloud.DiarySyncBucket
import com.lp.diary.time.lock.data.cloud.DiarySyncMetadata
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import com.squareup.moshi.Moshi
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.charset.CodingErrorAction
import java.security.MessageDigest
import java.util.Locale
import java.util.zip.GZIPInputStream

internal object DiarySyncBuckets {
    private val moshi = Moshi.Builder().build()
    private val recordAdapter by lazy { moshi.adapter(DiarySyncRecord::class.java) }
    private val archiveAdapter by lazy { moshi.adapter(DiarySyncArchive::class.java) }
    private val infoAdapter by lazy { moshi.adapter(CloudSyncInfoList::class.java) }
    val bucketAdapter by lazy { moshi.adapter(DiarySyncBucket::class.java) }
    /**
     * Caps the inflated size of one bucket at 64 MiB and is checked during decompression, so a
     * small gzip file cannot grow without bound in memory.
     */
    private const val MAX_BUCKET_UNCOMPRESSED_BYTES = 64L * 1024L * 1024L
    /**
     * Exclusive upper bound for every timestamp accepted by requireValidUpdateTime; nextUpdateTime
     * keeps its result below it.
     */
    private const val MAX_UPDATE_TIME = 253402300799999L
    /**
     * Group 1 is the optional C_ prefix, group 2 the single hex bucket digit, group 3 an optional
     * UUID and group 4 the 32-hex MD5 of the file's bytes.
     */
    private val bucketNamePattern = Regex("""(C_)?SyncInfoBucket_([0-9a-f])(?:_([a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}))?-([a-fA-F0-9]{32})\.json\.gz""")
    private val indexesReadyPattern = Regex("""SyncIndexes_v([1-9][0-9]*)_ready""")
    /**
     * Only the version number is captured; the prefix, UUID and hash must match but are discarded.
     */
    private val infoListPattern = Regex("""(?:C_)?SyncInfoList-v([1-9][0-9]*)(?:_[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12})?-[a-fA-F0-9]{32}""")

    fun bucketKey(id: String): String {
        require(!id.isBlank()) { "Missing diary identity" }
        val digest = MessageDigest.getInstance("SHA-256").digest(id.toByteArray())
        // Only the high four bits of the first SHA-256 byte are kept, so ids spread over sixteen
        // buckets: a first byte of 0xA7 gives 0xA7 ushr 4 = 10, which is bucket "a".
        return digest[0].toInt().and(0xff).let { HEX_DIGITS[it ushr 4] }
    }

    // Names with the C_ prefix may carry an instance UUID; names without it may not.
    fun parseBucketName(name: String): CloudObjectName? {
        val match = bucketNamePattern.matchEntire(name) ?: return null
        val legacy = match.groupValues[1].isNotEmpty()
        // Group 2, the bucket digit, is what gets passed as the first CloudObjectName argument.
        val instance = match.groupValues[2].takeIf { legacy || match.groupValues[3].isEmpty() } ?: return null
        // The hash is lowercased so it compares equal to the lowercase hex digest that
        // decodeBucket computes.
        return CloudObjectName(instance, match.groupValues[4].lowercase(Locale.ROOT), legacy)
    }

    fun parseRecords(json: String, expectedBucketKey: String?, onMissingId: () -> Any?): List<DiarySyncRecord> {
        val raw = SyncJson.parseObject(json)
        requireSupportedVersion(raw["schemaVersion"], raw["minVersion"])
        // A non-null key makes the file's declared bucket match it; a null key skips both this
        // check and the per-record bucket check below.
        if (expectedBucketKey != null && raw["bucket"] != expectedBucketKey)
            throw IllegalArgumentException("Bucket name/content mismatch")
        val rawRecords = raw["records"] as? List<*> ?: throw IllegalStateException("Missing diary records")
        val records = rawRecords.mapNotNull { value ->
            val map = value as? Map<String, Any?> ?: throw IllegalStateException("Invalid diary record")
            // A record without an id is reported through onMissingId and dropped instead of
            // failing the whole file.
            if (SyncJson.isMissing(map["id"])) {
                onMissingId()
                return@mapNotNull null
            }
            // These checks run on the raw map before Moshi binding, where an absent key and an
            // explicit null can still be told apart, so keys such as diaryTime, commentsRef and
            // the five id lists must be present even when null.
            require(map["id"] is String)
            requireValidUpdateTime(map["bodyUpdatedAt"])
            val metadata = map["metadata"] as? Map<String, Any?>
                ?: throw IllegalStateException("Missing diary metadata")
            requireValidUpdateTime(metadata["updatedAt"])
            val status = metadata["status"].asLong()
            require(status in 1..3)
            require(metadata.containsKey("diaryTime"))
            // The result is discarded; the call only rejects a non-integral diaryTime, while null
            // passes.
            metadata["diaryTime"]?.asLong()
            requireValidUpdateTime(metadata["pinTime"])
            requireValidUpdateTime(metadata["favoriteTime"])
            require(metadata.containsKey("commentsRef") &&
                (metadata["commentsRef"] == null || metadata["commentsRef"] is String))
            listOf("weatherIds", "moodIds", "tagIds", "notebookIds", "placeIds").forEach {
                require(metadata.containsKey(it)) { "Missing metadata field: $it" }
            }
            require(metadata["placeIds"] == null || metadata["placeIds"].let {
                it is List<*> && it.all { value -> value is String && value.isNotBlank() && !value.contains('_') }
            }) { "Invalid place identity" }
            // validateRecord then repeats the range checks on the bound record and adds the
            // identity, list and commentsRef rules.
            val record = recordAdapter.fromJsonValue(map) ?: throw IllegalArgumentException("Required value was null.")
            validateRecord(record)
            if (expectedBucketKey != null) require(bucketKey(record.id) == expectedBucketKey) {
                "Diary in wrong bucket"
            }
            record
        }
        // Without a bucket key, a non-empty records array whose entries all lacked ids fails,
        // while an empty array returns an empty list.
        require(expectedBucketKey != null || rawRecords.isEmpty() || records.isNotEmpty()) {
            "Backup contains no identifiable diaries"
        }
        return records
    }

    fun encodeArchive(records: List<DiarySyncRecord>): String {
        records.forEach { validateRecord(it) }
        require(records.map(DiarySyncRecord::id).distinct().size == records.size) { "Duplicate diary identity" }
        // Nulls are written out so that keys parseRecords requires with containsKey stay present;
        // records are sorted by id so equal input always encodes to the same text.
        return archiveAdapter.serializeNulls().toJson(
            DiarySyncArchive(records = records.sortedWith(compareBy(DiarySyncRecord::id)))
        )
    }

    fun decodeBucket(name: String, bytes: ByteArray, onMissingId: () -> Unit): List<DiarySyncRecord> {
        val bucketName = parseBucketName(name) ?: throw IllegalArgumentException("Invalid bucket filename")
        // The MD5 covers the compressed bytes as stored, formatted as two lowercase hex digits per
        // byte to match the name's hash.
        val md5 = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
        require(md5 == bucketName.md5) { "Bucket MD5 mismatch" }
        val output = ByteArrayOutputStream()
        GZIPInputStream(ByteArrayInputStream(bytes)).use {
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val count = it.read(buffer)
                if (count < 0) break
                // Checked before each write, so the buffered output never exceeds the limit.
                require(output.size() + count <= MAX_BUCKET_UNCOMPRESSED_BYTES) {
                    "Bucket exceeds decoding limit"
                }
                output.write(buffer, 0, count)
            }
        }
        // REPORT makes decode throw on malformed or unmappable input instead of substituting
        // replacement characters.
        val decoder = Charsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
        val content = decoder.decode(ByteBuffer.wrap(output.toByteArray())).toString()
        return parseRecords(content, bucketName.bucket, onMissingId)
    }

    // Newer metadata wins; ties are broken field by field so both sides pick the same record.
    fun merge(a: DiarySyncRecord, b: DiarySyncRecord): DiarySyncRecord {
        require(a.id == b.id)
        // order >= 0 keeps a's metadata: updatedAt 200 against 150 gives 1 and a wins; a wins by
        // default only when updatedAt, every compareMetadata field and commentsRef are all equal.
        val order = a.metadata.updatedAt.compareTo(b.metadata.updatedAt).takeIf { it != 0 }
            ?: compareMetadata(a.metadata, b.metadata).takeIf { it != 0 }
            ?: compareNullable(a.metadata.commentsRef, b.metadata.commentsRef, ::compareUtf8)
        // The body time is merged separately as the later of the two, whatever metadata wins.
        return DiarySyncRecord(a.id, maxOf(a.bodyUpdatedAt, b.bodyUpdatedAt), if (order >= 0) a.metadata else b.metadata)
    }

    // A side whose body changed after the other side moved it to status 3 takes its body time as metadata time.
    fun reconcile(local: DiarySyncRecord, remote: DiarySyncRecord): DiarySyncRecord {

        // Example: local status 1 with bodyUpdatedAt 500 and metadata updatedAt 100, remote status
        // 3 at 300; since 500 > 300 and 100 <= 300, local metadata time becomes 500 and merge
        // keeps local metadata.
        val syncedLocal = if (
            local.metadata.status != 3 &&
            remote.metadata.status == 3 &&
            local.bodyUpdatedAt > remote.metadata.updatedAt &&
            local.metadata.updatedAt <= remote.metadata.updatedAt
        ) {
            local.copy(metadata = local.metadata.copy(updatedAt = local.bodyUpdatedAt))
        } else local

        // Mirror of the local rule with the roles swapped; at most one side can qualify, since
        // each rule needs the other side at status 3 and its own side not.
        val syncedRemote = if (
            remote.metadata.status != 3 &&
            local.metadata.status == 3 &&
            remote.bodyUpdatedAt > local.metadata.updatedAt &&
            remote.metadata.updatedAt <= local.metadata.updatedAt
        ) {
            remote.copy(metadata = remote.metadata.copy(updatedAt = remote.bodyUpdatedAt))
        } else remote
        return merge(syncedLocal, syncedRemote)    }

    fun dedupeRecords(records: List<DiarySyncRecord>): List<DiarySyncRecord> =
        records.groupingBy { it.also(::validateRecord).id }.reduce { _, a, b -> merge(a, b) }
            .values.sortedWith(compareBy(DiarySyncRecord::id))

    /**
     * Returns null on no match; "v12" gives 12, and a version too long for Int becomes
     * Int.MAX_VALUE rather than null.
     */
    fun infoListVersion(name: String): Int? = infoListPattern.matchEntire(name)?.groupValues?.get(1)?.let { it.toIntOrNull() ?: Int.MAX_VALUE }

    fun indexesReadyVersion(name: String): Int? = indexesReadyPattern.matchEntire(name)?.groupValues?.get(1)?.let { it.toIntOrNull() ?: Int.MAX_VALUE }

    // Returns a time later than every given time and not earlier than now.
    fun nextUpdateTime(vararg times: Long): Long {
        // With no times, latest is 0, so the result is simply the current time.
        val latest = times.maxOrNull() ?: 0L
        // Keeps latest + 1 below MAX_UPDATE_TIME; times 1000 and 2000 with a clock at 1500 give
        // 2001.
        require(latest < MAX_UPDATE_TIME - 1)
        return maxOf((System.currentTimeMillis()), latest + 1)
    }

    private fun Any?.asLong(): Long {
        // Accepts any Number whose value is a whole number: 3.0 gives 3, while 2.5 truncates to 2
        // and fails the equality check; null or non-numbers throw.
        val source = this as? Number ?: throw IllegalArgumentException("Invalid integer")
        val value = source.toDouble()
        val long = source.toLong()
        require(!value.isInfinite() && !value.isNaN() && value == long.toDouble()) { "Invalid integer" }
        return long
    }

    private fun requireValidUpdateTime(value: Any?) {
        require(value.asLong() in 0 until MAX_UPDATE_TIME) { "Invalid update time" }
    }

    fun validateRecord(record: DiarySyncRecord) {
        // Rejects ids that could act as path segments: blank, "." or "..", or containing a slash,
        // backslash or NUL.
        require(record.id.isNotBlank() && record.id !in listOf(".", "..")) { "Unsafe diary identity" }
        require(record.id.none { it == '/' || it == '\\' || it == '\u0000' }) { "Unsafe diary identity" }
        listOf(record.bodyUpdatedAt, record.metadata.updatedAt, record.metadata.pinTime, record.metadata.favoriteTime)
            .forEach(::requireValidUpdateTime)
        require(record.metadata.status in 1..3)
        listOf(record.metadata.weatherIds, record.metadata.moodIds, record.metadata.tagIds,
            record.metadata.notebookIds, record.metadata.placeIds).let {
                // The five id lists must be all null or all present.
                require(it.all { value -> value == null } || it.all { value -> value != null }) {
                    "Partially missing diary metadata"
                }
            }
        listOf(record.metadata.weatherIds, record.metadata.moodIds, record.metadata.tagIds,
            record.metadata.notebookIds, record.metadata.placeIds).forEach { ids ->
                require(ids == null || ids.none { it.isBlank() } &&
                    ids.distinct().size == ids.size) { "Invalid selected IDs" }
            }
        require((record.metadata.placeIds.orEmpty()).none { it.contains('_') }) { "Invalid place identity" }
        record.metadata.commentsRef?.let {
            // A comments reference is either "legacy:" followed by a positive Long, or a Review_
            // name of at most 255 characters without slashes ending in a hyphen and 32 hex digits.
            if (it.startsWith("legacy:")) {
                require(it.removePrefix("legacy:").toLongOrNull()?.let { id -> id > 0 } == true)
            } else require(it.startsWith("Review_") && it.length <= 255 &&
                it.none { char -> char == '/' || char == '\\' } &&
                it.matches(Regex(".*-[a-fA-F0-9]{32}"))
            ) { "Invalid comments reference" }
        }
    }

    private fun requireSupportedVersion(
        schema: Any?,
        minimum: Any?,
    ) {
        val schemaVersion = schema.asLong()
        val minVersion = minimum.asLong()
        // Versions above the supported ones throw CloudVersionException; anything else other than
        // exactly schema 1 and minVersion 9, such as schema 0, fails the require instead.
        if (schemaVersion > 1L || minVersion > 9L) {
            throw CloudVersionException("Unsupported diary bucket version")
        }
        require(schemaVersion == 1L && minVersion == 9L) { "Invalid diary bucket version" }
    }

    private fun compareMetadata(a: DiarySyncMetadata, b: DiarySyncMetadata): Int {
        // Fields are compared in a fixed order and the first difference decides: status,
        // diaryTime, the five id lists, pinTime, then favoriteTime.
        a.status.compareTo(b.status).takeIf { it != 0 }?.let { return it }
        // compareValues puts a null diaryTime before any value.
        compareValues(a.diaryTime, b.diaryTime).takeIf { it != 0 }?.let { return it }
        listOf(a.weatherIds to b.weatherIds, a.moodIds to b.moodIds, a.tagIds to b.tagIds,
            a.notebookIds to b.notebookIds).forEach { (left, right) ->
                compareNullable(left, right, ::compareUtf8Lists).takeIf { it != 0 }?.let { return it }
            }
        compareNullable(a.placeIds, b.placeIds, ::compareUtf8Lists).takeIf { it != 0 }?.let { return it }
        a.pinTime.compareTo(b.pinTime).takeIf { it != 0 }?.let { return it }
        return a.favoriteTime.compareTo(b.favoriteTime)
    }

    // Null sorts before any value.
    private fun <T : Any> compareNullable(a: T?, b: T?, compare: (T, T) -> Int): Int {
        if (a == null) return if (b == null) 0 else -1
        if (b == null) return 1
        return compare(a, b)
    }

    private fun compareUtf8Lists(a: List<String>, b: List<String>): Int {
        // Lexicographic by element, with a shorter prefix first: ["a"] against ["a", "b"] gives
        // -1.
        for (index in 0 until minOf(a.size, b.size)) {
            val cmp = compareUtf8(a[index], b[index])
            if (cmp != 0) return cmp
        }
        return a.size.compareTo(b.size)
    }

    private fun compareUtf8(a: String, b: String): Int {
        val left = a.utf8Bytes()
        val right = b.utf8Bytes()
        for (index in 0 until minOf(left.size, right.size)) {
            // Bytes are masked to 0..255 because Kotlin bytes are signed: "é" starts with 0xC3,
            // which as a signed byte is -61 and would wrongly sort before "z" at 0x7A.
            val cmp = (left[index].toInt() and 0xff).compareTo(right[index].toInt() and 0xff)
            if (cmp != 0) return cmp
        }
        return left.size.compareTo(right.size)
    }

    private fun String.utf8Bytes(): ByteArray = toByteArray(Charsets.UTF_8)

    /**
     * Sixteen one-character strings indexed by a nibble value, used by bucketKey to name the
     * bucket.
     */
    val HEX_DIGITS = List(16) { "0123456789abcdef"[it].toString() }
}
