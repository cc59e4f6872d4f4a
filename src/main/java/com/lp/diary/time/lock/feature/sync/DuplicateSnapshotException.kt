/*
 * Carries per-uuid snapshot records; it is built without a message or cause, and its serialization
 * version is fixed at 1.
 */
package com.lp.diary.time.lock.feature.sync

/**
 * 发现重复快照时抛出的异常
 */
    class DuplicateSnapshotException(
        val duplicateSnapshotBeanList:MutableList<DuplicateSnapshotBean>,
    ) : Exception(), java.io.Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }
