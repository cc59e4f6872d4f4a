package com.lp.diary.time.lock.feature.sync

/** What the sync bar (SyncBar) shows: a sync in progress, a finished sync, or a failed one. */
enum class SyncState {
    SYNC,
    DONE,
    ERROR,
}
