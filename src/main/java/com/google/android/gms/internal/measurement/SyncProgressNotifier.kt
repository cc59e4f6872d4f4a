package com.google.android.gms.internal.measurement

import app.data.SyncErrorRecorder
import app.progress.ProgressItem
import com.lp.diary.time.lock.feature.sync.SyncErrorInfoListException

/**
 * Progress notifier of one cloud sync run: posts ProgressItem events for observer [b] through [c].
 * Once the session-end event went out, [a] is set and no more events are built.
 */
class SyncProgressNotifier(@JvmField val b: Any, @JvmField val c: Any) {

    /** Set after the session-end event; later events are dropped. */
    @JvmField
    var a: Boolean = false

    @Suppress("UNCHECKED_CAST")
    private fun post(item: ProgressItem) = (c as (ProgressItem) -> Unit).invoke(item)

    /** Reports an error event at [progress] (negative codes mark the error kind) with [e]. */
    fun i(progress: Float, e: Exception?) {
        if (a) return
        post(ProgressItem(b as String, progress, e, System.currentTimeMillis(), true, false, null))
    }

    /**
     * Sends the session-end event of a finished run of sync type [syncType] (read now, after any
     * downgrade). When [recorder] listed failures, the event is the -500 error carrying them as a
     * SyncErrorInfoListException (the home bar counts them, its button opens SyncErrorHelpActivity).
     */
    fun k(session: Any?, recorder: SyncErrorRecorder, syncType: () -> Int) {
        if (a) return
        syncType()
        a = true
        val failures = recorder.pendingItems.toList()
        if (failures.isNotEmpty()) {
            post(ProgressItem(b as String, -500f, SyncErrorInfoListException(failures), System.currentTimeMillis(), true, true, null))
            return
        }
        post(ProgressItem(b as String, 1.0f, null, System.currentTimeMillis(), !recorder.isIdle, true, null))
    }
}
