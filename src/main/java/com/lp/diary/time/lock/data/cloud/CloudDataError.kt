/*
 * Sealed error type for cloud diary data failures; each case has a fixed message equal to its
 * class name and an optional exception held in a property.
 */
package com.lp.diary.time.lock.data.cloud

sealed class CloudDataError(message: String): Exception(message) {

    data class CloudDiaryPropertyJsonParserException(val exception: Exception? = null): CloudDataError("CloudDiaryPropertyJsonParserException")
    data class CloudDiaryUnzipException(val exception: Exception? = null): CloudDataError("CloudDiaryUnzipException")

}
