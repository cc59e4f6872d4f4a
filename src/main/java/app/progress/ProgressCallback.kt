package app.progress

/** Bytes written so far of [contentLength]; [done] is true on the last report of an upload. */
fun interface ProgressCallback {
    fun onProgress(bytesWritten: Long, contentLength: Long, done: Boolean)
}
