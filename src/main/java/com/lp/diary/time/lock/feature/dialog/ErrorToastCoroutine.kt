/*
 * Shows an error toast ending in the exception message, or nothing if it is null.
 */
package com.lp.diary.time.lock.feature.dialog

import androidx.work.impl.model.f
import app.toast.ToastHelper

internal fun errorToastCoroutine(error: Exception){
    ToastHelper.showError(
        f.k(2131952590) + ": ${error.message ?: ""}",
        false
    )
}
