/*
 * Exception carrying a ThirdPartyImportCommitError; its message is that error's name.
 */
package com.lp.diary.time.lock.feature.backup.thirdparty

class ThirdPartyImportCommitException(
    val error: ThirdPartyImportCommitError,
    cause: Throwable? = null,
) : Exception(error.name, cause)
