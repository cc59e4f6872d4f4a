package app.permission

import android.Manifest

/** The runtime permissions that the app's features ask for, grouped per feature. */
object PermissionLists {
    /** The sound recorder: the microphone. */
    @JvmStatic
    fun recordAudio(): List<String> = listOf(Manifest.permission.RECORD_AUDIO)
}
