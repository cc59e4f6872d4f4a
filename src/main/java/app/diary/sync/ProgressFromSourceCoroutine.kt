/*
 * Suspending block that reads the source's weighted progress when it runs, not when it is built,
 * and passes it to the MultiTypeHandler. The scope is unused.
 */
package app.diary.sync

import app.dispatch5.MultiTypeHandler
import app.progress.ProgressSteps
import kotlinx.coroutines.CoroutineScope

/**
 * 按来源的加权进度更新的协程
 */
internal class ProgressFromSourceCoroutine(private val callback: MultiTypeHandler, private val source: ProgressSteps) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        val totalProgress = source.weightedProgress()
        callback.onProgress(totalProgress)
    }
}
