/*
 * Builds a plain-text error report for a diary and passes it, with the cache file attached, to
 * AppUtils.shareFileByEmail. If sharing throws, it logs the failure and shows an error toast
 * instead.
 */
package com.lp.diary.time.lock.feature.dialog

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.work.impl.model.f
import com.google.android.gms.internal.measurement.W1_2
import com.lp.diary.time.lock.database.table.Diary
import app.common.AppUtils
import app.common2.DateTimeHelper
import app.display.ImageFileUtils
import app.toast.ToastHelper
import java.io.File

internal suspend fun sendErrorReport(
    activity: AppCompatActivity,
    cacheFile: File,
    diary: Diary,
    error: Exception,
    originalHtml: String,
    fallbackText: String
) {
    val recipientEmail = activity.getString(2131951691)
    val errorType = error.javaClass.simpleName
    val errorMessage = error.message ?: "None"

    // Only the lengths of originalHtml and fallbackText go into the report, not their content.
    // trimIndent drops the blank first and last lines. It removes the common 12-space indent only
    // when every non-blank line has it, so any unindented line inside an interpolated text leaves
    // all indents in place.
    val emailBody = ("\n            ${f.k(2131952312)}" +
        "\n\n            Error Details:\n            - Diary UUID: ${diary.uuid}" +
        "\n            - Created: ${DateTimeHelper.toHourMinuteSecond(diary.createTime)}" +
        "\n            - Error Type: $errorType" +
        "\n            - Error Message: $errorMessage" +
        "\n            - Occurred: ${DateTimeHelper.toHourMinuteSecond(System.currentTimeMillis())}" +
        "\n            - Original HTML Length: ${originalHtml.length}" +
        " chars\n            - Fallback Text Length: ${fallbackText.length}" +
        " chars\n            - App Version: ${ImageFileUtils.instance.getVersionName(activity)}" +
        "\n                        \n            Error Stack:\n            ${W1_2.V(error)}" +
        "\n        ").trimIndent()

    try {
        AppUtils.shareFileByEmail(
            activity,
            recipientEmail,
            "Parse Error Report",
            emailBody,
            cacheFile
        )
    } catch (e: Exception) {
        // Logged with the thread name prefixed; the toast appends the message, or nothing if it is
        // null.
        val errorMsg = "Failed to send error report: ${e.message}"
        Log.e("DiaryDialogHelper", "${Thread.currentThread().name}:$errorMsg localizedMessage:${e.localizedMessage}")
        ToastHelper.showError(
            f.k(2131953003) + ": ${e.message ?: ""}",
            false
        )
    }
}
