/*
 * Suspending block that reports a fixed progress value of -4 to its MultiTypeHandler and ignores
 * the scope.
 */
package app.diary.sync

import app.dispatch5.MultiTypeHandler
import kotlinx.coroutines.CoroutineScope

/**
 * 错误进度协程
 */
internal class ErrorProgressCoroutine(private val callback: MultiTypeHandler) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        callback.onProgress(-4f)
    }
}
