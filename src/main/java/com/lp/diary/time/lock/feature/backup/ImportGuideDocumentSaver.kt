/*
 * Copies a chosen import file on the IO dispatcher, then reports the result with a toast and, on
 * success, haptic feedback.
 */
package com.lp.diary.time.lock.feature.backup

import android.net.Uri
import android.os.Build
import android.view.HapticFeedbackConstants
import androidx.work.impl.model.f
import com.lp.diary.time.lock.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.toast.ToastHelper

internal suspend fun ThirdPartyImportSourceActivity.loadThirdPartyImport(uri: Uri) {
    if (withContext(Dispatchers.IO) { copyToSecureStorage(uri) }) {
        ToastHelper.showSuccess(f.k(R.string.chatgpt_import_copied), false)
        // CONFIRM exists only from API 30, so older devices get VIRTUAL_KEY feedback.
        binding.secondaryButton.performHapticFeedback(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) HapticFeedbackConstants.CONFIRM else HapticFeedbackConstants.VIRTUAL_KEY)
    } else ToastHelper.showError(f.k(R.string.chatgpt_import_copy_failed), false)
}
