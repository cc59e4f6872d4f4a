/*
 * Covers DiarySyncBuckets' index rules on the plain JVM. Records are written as JSON text,
 * gzipped, and named SyncInfoBucket_<key>-<md5 of the gzipped bytes>.json.gz. decodeBucket must
 * check the name's MD5, each id's bucket key, the schema version and the required null fields. The
 * helpers build every bucket from strings, so each test changes one thing. parseBucketName,
 * dedupeRecords and encodeArchive are checked for temporary names, merged duplicates, and refusing
 * one diary twice.
 */
package com.lp.diary.time.lock.feature.sync

import com.lp.diary.time.lock.data.cloud.CloudVersionException
import com.lp.diary.time.lock.data.cloud.DiarySyncMetadata
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.zip.GZIPOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The diary index on the drive: SyncInfoBucket_<key>-<md5>.json.gz files, each holding the records
 * of the diaries whose uuid hashes to that key (read by DiarySyncBuckets.decodeBucket), and the
 * merge of duplicate records of one diary.
 */
class CloudIndexRulesTest {
    private val id = "4b3c6077-d92b-44ef-a563-681d84875866"
    /**
     * The key comes from bucketKey itself rather than being written in, so the test follows
     * whatever hashing that method uses.
     */
    private val key = DiarySyncBuckets.bucketKey(id)
    /**
     * This is any hex digit other than the id's own key, used to file the record in the wrong
     * bucket.
     */
    private val otherKey = DiarySyncBuckets.HEX_DIGITS.first { it != key }

    private fun recordJson(id: String, metadata: String = "\"weatherIds\":[],\"moodIds\":[],\"tagIds\":[\"t\"],\"notebookIds\":[],\"placeIds\":[],\"commentsRef\":null") =
        """{"id":"$id","bodyUpdatedAt":200,"metadata":{"updatedAt":100,"status":1,"diaryTime":5,"pinTime":0,"favoriteTime":0,$metadata}}"""

    private fun bucket(key: String, vararg records: String, schema: Int = 1) =
        """{"schemaVersion":$schema,"minVersion":9,"bucket":"$key","records":[${records.joinToString(",")}]}"""

    /**
     * use closes the GZIPOutputStream before toByteArray, so the gzip trailer is included in the
     * bytes.
     */
    private fun gz(json: String) = ByteArrayOutputStream().also { o -> GZIPOutputStream(o).use { it.write(json.toByteArray()) } }.toByteArray()
    /**
     * Each byte is written as two lowercase hex digits, giving the 32-character digest the name
     * carries.
     */
    private fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
    private fun decode(key: String, json: String, onMissingId: () -> Unit = {}) =
        gz(json).let { DiarySyncBuckets.decodeBucket("SyncInfoBucket_$key-${md5(it)}.json.gz", it, onMissingId) }

    @Test
    fun aBucketDecodesToItsRecords() {
        val record = decode(key, bucket(key, recordJson(id))).single()
        assertEquals(id, record.id)
        assertEquals(200L, record.bodyUpdatedAt)
        assertEquals(listOf("t"), record.metadata.tagIds)
    }

    @Test
    fun bytesThatDoNotMatchTheMd5OfTheNameAreRefused() {
        val bytes = gz(bucket(key, recordJson(id)))
        assertThrows(IllegalArgumentException::class.java) {
            // This digest differs from md5(bytes), so decodeBucket must refuse the file.
            DiarySyncBuckets.decodeBucket("SyncInfoBucket_$key-${"0".repeat(32)}.json.gz", bytes) {}
        }
    }

    @Test
    fun aDiaryFiledUnderAnotherBucketIsRefused() {
        // The bucket's name and key agree with each other, but the id hashes to key, not otherKey.
        assertThrows(IllegalArgumentException::class.java) { decode(otherKey, bucket(otherKey, recordJson(id))) }
    }

    @Test
    fun metadataWithoutItsNullFieldsIsRefused() {
        // commentsRef must be present even when null: a bucket written without nulls can't be read back
        assertThrows(IllegalArgumentException::class.java) {
            decode(key, bucket(key, recordJson(id, "\"weatherIds\":[],\"moodIds\":[],\"tagIds\":[],\"notebookIds\":[],\"placeIds\":[]")))
        }
    }

    @Test
    fun aRecordWithoutIdIsSkippedAndReported() {
        var missing = 0
        // The second record has no id: decodeBucket calls onMissingId once and leaves that record
        // out.
        val records = decode(key, bucket(key, recordJson(id), """{"bodyUpdatedAt":1}""")) { missing++ }
        assertEquals(listOf(id), records.map { it.id })
        assertEquals(1, missing)
    }

    @Test
    fun aNewerIndexSchemaIsAVersionError() {
        // The bucket declares schemaVersion 2 where the helper's default is 1, and this must throw
        // CloudVersionException rather than IllegalArgumentException.
        assertThrows(CloudVersionException::class.java) { decode(key, bucket(key, recordJson(id), schema = 2)) }
    }

    @Test
    fun onlyTemporaryBucketNamesCarryAnInstanceUuid() {
        val md5 = "a".repeat(32)
        // Trace: the C_ prefix marks a temporary name that carries the uuid after the key; without
        // the prefix that form returns null, and the plain form parses with bucket "3".
        assertTrue(DiarySyncBuckets.parseBucketName("C_SyncInfoBucket_3_$id-$md5.json.gz")!!.temporary)
        assertNull(DiarySyncBuckets.parseBucketName("SyncInfoBucket_3_$id-$md5.json.gz"))
        assertEquals("3", DiarySyncBuckets.parseBucketName("SyncInfoBucket_3-$md5.json.gz")!!.bucket)
    }

    private fun record(updatedAt: Long, body: Long, tag: String) = DiarySyncRecord(id, body, DiarySyncMetadata(updatedAt = updatedAt,
        weatherIds = emptyList(), moodIds = emptyList(), tagIds = listOf(tag), notebookIds = emptyList(), placeIds = emptyList()))

    @Test
    fun duplicateRecordsOfOneDiaryMergeIntoOne() {
        // Trace: metadata updated at 200 beats 100, so the tag is "new", while the body time is
        // the larger of 300 and 150.
        val merged = DiarySyncBuckets.dedupeRecords(listOf(record(100, 300, "old"), record(200, 150, "new"))).single()
        assertEquals(listOf("new"), merged.metadata.tagIds)
        assertEquals(300L, merged.bodyUpdatedAt)
    }

    @Test
    fun anArchiveWithOneDiaryTwiceIsRefused() {
        assertThrows(IllegalArgumentException::class.java) {
            // Both records share the same id, so encodeArchive throws instead of writing the
            // archive.
            DiarySyncBuckets.encodeArchive(listOf(record(100, 100, "a"), record(200, 200, "b")))
        }
    }
}
