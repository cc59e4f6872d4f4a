/*
 * Carries one diary's sync failure: the exception, the diff type, the reason text, the repair plan
 * and the review direction.
 */
package com.lp.diary.time.lock.feature.sync

data class SyncErrorBean(
    val uuid: String,
    val diaryShowTime: Long,
    val e: Exception,
    val diffType: DiffType,
    val errorReason: String,
    val errorRepairPlan: String,
    val isLocalError: Boolean,
    val reviewSyncDirection: ReviewSyncDirection?
)
