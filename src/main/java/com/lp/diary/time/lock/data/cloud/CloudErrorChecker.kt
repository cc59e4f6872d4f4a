/*
 * Classifies cloud sync failures. checkVersion throws when cloud data carries a version above the
 * supported limit. syncInfoListReadError wraps generic read errors in
 * SyncInfoListIncompleteException. It returns cancellation, interruption, authorization,
 * space-limit, version, rate-limit and already-wrapped errors unchanged.
 */
package com.lp.diary.time.lock.data.cloud

import app.clouddrive.GoogleDriveErrors
import com.lp.common.cloud.data.alipan.GarroFenTemporaryAuthCheckException
import com.lp.common.cloud.data.error.CloudAuthInvalidException
import com.lp.common.cloud.data.error.CloudSpaceLimitException
import com.lp.common.cloud.data.error.JianguoyunReqLimitException

import java.util.concurrent.CancellationException

object CloudErrorChecker {

    const val LIMIT_VERSION = 10

    /**
     * @throws CloudVersionException
     */
    fun checkVersion(cloudVersion : Int, tag: String) :Boolean {
        // A version equal to LIMIT_VERSION passes. For example, cloudVersion 11 throws and 10
        // returns true. The method never returns false.
        if (cloudVersion > LIMIT_VERSION) {
            throw CloudVersionException(
                "$tag" +
                        " localVersion:$LIMIT_VERSION" + " < cloudVersion:" + cloudVersion
            )
        }
        return true
    }

    /**
     * 判断 resume 同步 index list error
     */
    fun syncInfoListReadError(error: Exception, count: Int = 0): Exception {
        // An error that is already a SyncInfoListIncompleteException is returned as it is, so
        // repeated calls do not wrap it twice. count becomes the wrapper's first argument, and the
        // second is passed as the literal 0.
        var result = error
        if (error !is CancellationException
            && error !is InterruptedException
            && error !is CloudAuthInvalidException
            && error !is GarroFenTemporaryAuthCheckException
            && error !is CloudVersionException
            && error !is CloudSpaceLimitException
            && error !is SyncInfoListIncompleteException
            && !GoogleDriveErrors.isUserRecoverable(error)
            && !GoogleDriveErrors.isAuthorizationError(error)
            && !JianguoyunReqLimitException.isReqLimit(error)
        ) {
            result = SyncInfoListIncompleteException(count, 0, "cloud directory or index read failed", error)
        }
        return result
    }
}
