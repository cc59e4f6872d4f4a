/*
 * Sealed local-data error with one case: a zip failure with an optional cause.
 */
package com.lp.diary.time.lock.data.cloud

sealed class LocalDataError(message: String): Exception(message){
    data class LocalDiaryZipException(val exception: Exception? = null) :
        CloudDataError("CloudZipException")
}
