/*
 * Records a warning reason and count, with an optional source row.
 */
package app.backup.thirdparty

import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportWarningReason

data class ThirdPartyImportWarning(
    val sourceRow: Int?,
    val reason: ThirdPartyImportWarningReason,
    val count: Int,
)
