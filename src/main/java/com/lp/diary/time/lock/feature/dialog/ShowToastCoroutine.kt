/*
 * Shows a fixed error toast with no message suffix appended.
 */
package com.lp.diary.time.lock.feature.dialog

import androidx.work.impl.model.f
import app.toast.ToastHelper

internal fun showToastCoroutine(){
    ToastHelper.showError(
        f.k(2131953779),
        false
    )
}
