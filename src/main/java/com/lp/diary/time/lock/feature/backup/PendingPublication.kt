/*
 * A PublicationState variant that carries a ThirdPartyImportResult and is compared by value.
 */
package com.lp.diary.time.lock.feature.backup

import app.backup.thirdparty.ThirdPartyImportResult

internal data class PendingPublication(
    val result: ThirdPartyImportResult,
) : PublicationState
