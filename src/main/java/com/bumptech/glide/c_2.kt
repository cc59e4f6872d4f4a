package com.bumptech.glide

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/** The app's main-thread and durable-file helpers. */
object c_2 {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** Runs [runnable] on the main thread: at once when already there, else posted. */
    @JvmStatic
    fun C(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else mainHandler.post(runnable)
    }

    /** Throws unless called on the main thread. */
    @JvmStatic
    fun k() {
        check(Looper.myLooper() == Looper.getMainLooper()) { "Not in application's main thread" }
    }

    /**
     * Writes [bytes] to [file] durably: into a temporary file beside it, synced to disk, then
     * renamed over [file], so a reader sees either no file or the whole content.
     */
    @JvmStatic
    fun H(file: File, bytes: ByteArray) {
        val temp = File(file.parentFile, file.name + ".tmp")
        FileOutputStream(temp).use { out ->
            out.write(bytes)
            out.fd.sync()
        }
        if (!temp.renameTo(file)) {
            temp.delete()
            throw IOException("Cannot move ${temp.path} to ${file.path}")
        }
    }
}
