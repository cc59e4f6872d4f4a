package com.ns.yc.yccustomtextlib.edit.feature.sound.recorder

import java.io.File

/**
 * Told, on the main thread, when a stopped recording's segments (one per pause) have been joined
 * into the output file: [success] false and [file] null when nothing could be written.
 */
interface RecordMergeListener {
    fun onMergeComplete(success: Boolean, file: File?)
}
