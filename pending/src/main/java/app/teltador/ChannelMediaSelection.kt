package app.teltador

import app.callbacks.CancelCallback
import app.callbacks.SuccessCallback
import app.dialog2.ImportedCallback
import app.release.ReleaseHandler

/**
 * Groups picked media, companion data and the import callbacks; the star-projected collections
 * leave their element types unchecked at compile time.
 */
data class ChannelMediaSelection(
    val media: ArrayList<*>,
    val companions: Map<*, *>,
    val declaredLive: Set<*>,
    val isAudio: Boolean,
    val progress: TeltaDorProgress?,
    val onFailure: ImportFailureHandler,
    val release: ReleaseHandler,
    val onImported: ImportedCallback,
    val onSuccess: SuccessCallback,
    val onCancelled: CancelCallback,
    val deniedCompanions: Set<*>,
    val takenAtMillis: Map<*, *>,
    val pickCompanion: PickerActionCollector,
)
