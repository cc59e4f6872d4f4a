/*
 * Suspending block that passes a progress value fixed at construction to the MultiTypeHandler. Its
 * scope argument is unused.
 */
package app.diary.sync

import app.dispatch5.MultiTypeHandler
import kotlinx.coroutines.CoroutineScope

/**
 * 进度更新协程
 */
internal class ProgressUpdateCoroutine(private val callback: MultiTypeHandler, private val progress: Float) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        callback.onProgress(progress)
    }
}
