package com.lp.diary.time.lock.feature.sync

/**
 * A parsed diary bucket file name (DiarySyncBuckets.parseBucketName): the bucket's hex digit, the
 * MD5 of the compressed content, and whether the name carries the temporary "C_" prefix. Bucket
 * names hold no time, so [timestampMillis] stays null unless a caller knows one; a sort by it
 * then keeps the listing order.
 */
data class CloudObjectName(
    val bucket: String,
    val md5: String,
    val temporary: Boolean,
    val timestampMillis: Long? = null,
)
