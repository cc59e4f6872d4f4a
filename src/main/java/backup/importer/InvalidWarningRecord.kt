/*
 * Wraps a warning reason; toString prints it as Invalid(reason=...) instead of the default form.
 */
package backup.importer

import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportWarningReason

data class InvalidWarningRecord(
    val reason: ThirdPartyImportWarningReason
) {
    override fun toString(): String = "Invalid(reason=$reason)"
}
