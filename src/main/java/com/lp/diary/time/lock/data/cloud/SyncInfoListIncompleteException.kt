/*
 * Thrown when fewer sync records load than expected; the message holds both counts, the reason and
 * any cause.
 */
package com.lp.diary.time.lock.data.cloud

class SyncInfoListIncompleteException(
    val expectedCount: Int,
    val loadedCount: Int,
    val reason: String,
    cause: Throwable? = null,
) : Exception(
    "SyncInfoList incomplete expectedCount:$expectedCount loadedCount:$loadedCount reason:$reason",
    cause,
)
