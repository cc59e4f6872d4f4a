package callbacks

import sync.SyncEvents

/**
 * A dialog button's callback with nothing captured; kind names the call site.
 * Kind 24: the OK of l_2.D's "import succeeded" message. The import has replaced the local
 * diaries, so it announces the change on SyncEvents.event (the time of the change), which the
 * screens that show statistics observe to refresh.
 */
class DialogCallback(val kind: Int) : () -> Unit {

    override fun invoke() {
        when (kind) {
            24 -> SyncEvents.event.postValue(System.currentTimeMillis())
            else -> error("DialogCallback: no call site builds kind $kind")
        }
    }
}
