/*
 * An exception that carries the list of sync errors it was raised with.
 */
package com.lp.diary.time.lock.feature.sync

class SyncErrorInfoListException(
    val syncErrorBeanList: List<SyncErrorBean>,
) : Exception()
