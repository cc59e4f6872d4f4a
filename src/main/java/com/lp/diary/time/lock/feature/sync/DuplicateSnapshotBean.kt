/*
 * Serializable record of one uuid's snapshots, with a count stored apart from the list.
 */
package com.lp.diary.time.lock.feature.sync

data class DuplicateSnapshotBean (
        val uuid: String,
        val snapshotCount: Int,
        val snapshots: MutableList<SnapshotInfo>,
    ) : java.io.Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }
