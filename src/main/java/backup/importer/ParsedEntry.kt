/*
 * Carries a nullable import record and a nullable issue reason for one parsed entry.
 */
package backup.importer

import app.backup.thirdparty.ThirdPartyImportRecord
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportIssueReason

data class ParsedEntry(
    val record: ThirdPartyImportRecord?,
    val issueReason: ThirdPartyImportIssueReason?
)
