/*
 * Holds a stage, a completed count defaulting to zero, and a total defaulting to null.
 */
package app.backup.thirdparty

import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportAnalysisStage

data class ThirdPartyImportAnalysisProgress(
    val stage: ThirdPartyImportAnalysisStage,
    val completed: Long = 0,
    val total: Long? = null
)
