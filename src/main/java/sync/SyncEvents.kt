package sync

import androidx.lifecycle.MutableLiveData

// Announces that a sync run changed the local diaries; screens that show statistics observe it
// and refresh. The value is the time of the change.
object SyncEvents {
    val event = MutableLiveData<Long>()
}
