/*
 * Ties a ThirdPartyImportIssueReason to the source row number it concerns.
 */
package app.backup.thirdparty

import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportIssueReason

data class ThirdPartyImportIssue(
    val sourceRow: Int,
    val reason: ThirdPartyImportIssueReason
)
