/*
 * Suspend wrapper that passes the progress value unchanged to onProgress.
 */
package app.diary.sync

import app.progress2.ProgressListener

/**
 * 协程版进度更新 — suspend 上下文直接调用
 */
suspend fun ProgressListener.runProgressUpdate(progress: Float) {
    onProgress(progress)
}
