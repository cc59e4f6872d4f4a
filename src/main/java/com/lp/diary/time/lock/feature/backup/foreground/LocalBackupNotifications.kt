package com.lp.diary.time.lock.feature.backup.foreground

import app.backup2.LocalBackupState

/** Ids and the placeholder state of the local backup worker's notifications. */
object LocalBackupNotifications {
    /** The foreground notification of a running worker; 10003 holds the final result. */
    const val NOTIFICATION_ID = 10002

    /** Shown before the worker has read its request: a run of no known operation yet. */
    fun idleState(): LocalBackupState = LocalBackupState(id = "", kind = LocalBackupKind.SAVE)
}
