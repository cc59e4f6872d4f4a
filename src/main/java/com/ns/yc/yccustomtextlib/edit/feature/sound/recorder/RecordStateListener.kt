package com.ns.yc.yccustomtextlib.edit.feature.sound.recorder

/** Told, on the main thread, each time the recorder's state changes and when recording fails. */
interface RecordStateListener {
    fun onStateChange(state: RecordHelper.RecordState)

    fun onError(error: String)
}
