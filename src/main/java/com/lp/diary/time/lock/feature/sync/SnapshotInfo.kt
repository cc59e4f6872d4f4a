/*
 * A serializable pair of a file name and its optional modified time.
 */
package com.lp.diary.time.lock.feature.sync

import java.io.Serializable

data class SnapshotInfo(
    val fileName: String,
    val modifiedTime: Long?,
) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
