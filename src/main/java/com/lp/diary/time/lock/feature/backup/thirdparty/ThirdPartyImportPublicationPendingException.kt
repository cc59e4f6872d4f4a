/*
 * Exception carrying a ThirdPartyImportResult while diary content publication is pending; a cause
 * is required.
 */
package com.lp.diary.time.lock.feature.backup.thirdparty

import app.backup.thirdparty.ThirdPartyImportResult

class ThirdPartyImportPublicationPendingException(
    val result: ThirdPartyImportResult,
    cause: Throwable,
) : Exception("Diary content publication is pending", cause)
