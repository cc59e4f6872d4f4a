/*
 * Groups a picked media list, companion maps and sets, an audio flag, optional progress and
 * callbacks for failure, release, import, success, cancellation and picking a companion.
 */
package app.teltador

import com.lp.diary.time.lock.feature.picker.TeltaDorException

data class ChannelMediaSelection(
    val media: ArrayList<*>,
    val companions: Map<*, *>,
    val declaredLive: Set<*>,
    val isAudio: Boolean,
    val progress: TeltaDorProgress?,
    val onFailure: (TeltaDorException, Int?) -> Unit,
    val release: () -> Unit,
    val onImported: () -> Unit,
    val onSuccess: () -> Unit,
    val onCancelled: () -> Unit,
    val deniedCompanions: Set<*>,
    val takenAtMillis: Map<*, *>,
    val pickCompanion: () -> Unit,
)
