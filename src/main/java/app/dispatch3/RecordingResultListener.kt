package app.dispatch3

import java.io.File

/**
 * Told when a sound recording has been written: the recorder hands over the finished file's path.
 * DispatchingCallback kind 1 is installed as the recorder's result listener (DispatchAdapter).
 */
interface RecordingResultListener {
    fun notifyRecordingFinished(absolutePath: File)
}
