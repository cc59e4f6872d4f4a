package com.lp.diary.time.lock.feature.review

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Per-diary locks for the comment data: work on one diary key never overlaps other locked work on
 * the same key. The mutexes are the ones kept in [DiaryCommentStore.cache].
 */
object DiaryCommentLocks {

    /** Runs [block] on the IO dispatcher while holding the lock of [key]; not reentrant. */
    @JvmStatic
    suspend fun <T> withLock(key: String, block: suspend () -> T): T =
        withContext(Dispatchers.IO) { SuspendedCacheLoader(key, block).load() }
}
