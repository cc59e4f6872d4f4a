package com.lp.diary.time.lock.feature.review

import kotlinx.coroutines.sync.Mutex

/**
 * Runs [block] while holding the [Mutex] registered for [key] in [DiaryCommentStore.cache],
 * so that work for the same key never runs concurrently.
 *
 * @property key The key identifying the mutex in the cache.
 * @property block The suspend operation to execute while holding the lock.
 */
class SuspendedCacheLoader<T>(private val key: String, private val block: suspend () -> T) {

    /**
     * Kotlin's Mutex is not reentrant, so a block that loads the same key again through this class
     * suspends forever. Mutexes stay in the cache after use.
     */
    suspend fun load(): T {
        val entry = DiaryCommentStore.cache.computeIfAbsent(key) { Mutex() } as Mutex

        entry.lock()
        try {
            return block()
        } finally {
            // Runs in finally so the key is released even when block throws or is cancelled.
            entry.unlock()
        }
    }
}
