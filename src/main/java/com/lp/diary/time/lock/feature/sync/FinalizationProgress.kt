/*
 * Reports a finalization stage with completed and total counts, both defaulting to zero.
 */
package com.lp.diary.time.lock.feature.sync

data class FinalizationProgress(
    val stage: CloudIndexSession.FinalizationStage,
    val completed: Int = 0,
    val total: Int = 0
)
