/*
 * Hides the presenter's loading dialog as a coroutine body, but only while the hosting activity is
 * neither finishing nor destroyed. Failures during dismissal are caught and logged under the
 * PayFlow tag rather than thrown, and a skipped call only logs a warning.
 */
package com.lp.diary.time.lock.feature.list

import android.util.Log
import app.dialog.ProgressDialogFragment
import kotlinx.coroutines.CoroutineScope
import premium.PerPresenter

class DismissLoadingJob(private val presenter: PerPresenter) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The host is cast to PerActivity outside the try block, so a host of another type throws
        // here instead of being logged.
        if (!(presenter.host as PerActivity).isFinishing && !(presenter.host as PerActivity).isDestroyed) {
            try {
                // dismissAllowingStateLoss does not throw when the activity has already saved its
                // state, which can happen when this runs after the app is backgrounded.
                val dialog = presenter.loadingDialog as ProgressDialogFragment?
                dialog?.dismissAllowingStateLoss()
                // The reference is cleared even when no dialog was set, so a later call finds null
                // and does nothing.
                presenter.loadingDialog = null
                Log.i("PayFlow", Thread.currentThread().name + ":[PerPresenter] loading dialog dismissed")
            } catch (e: Exception) {
                val content = "[PerPresenter] hideLoading exception: " + e.message
                Log.e("PayFlow", Thread.currentThread().name + ":" + content + " localizedMessage:null")
            }
        } else {
            Log.w(
                "PayFlow",
                Thread.currentThread().name + ":[PerPresenter] hideLoading skipped: activity finishing or destroyed"
            )
        }
    }
}
