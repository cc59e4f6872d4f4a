package app.listener

import java.io.File

/** Receives the file of a finished sound recording, or null when the recording was cancelled. */
interface SoundResultListener {
    fun onSoundRecordResult(file: File?)
}
