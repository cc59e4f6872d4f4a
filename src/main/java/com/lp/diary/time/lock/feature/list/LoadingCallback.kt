/*
 * Connects purchase-flow events and the loading dialog's cancel events to the presenter, so each
 * outcome ends by hiding the loading dialog. The only exception is a cloud sync request from a
 * logged-in user, which passes control to CloudSyncCallback and leaves the dialog showing.
 */
package com.lp.diary.time.lock.feature.list

import com.lp.diary.time.lock.R
import app.util6.ErrorReporter
import app.dialog.CancelListener
import premium.PerPresenter
import purchase.PurchaseCallback

class LoadingCallback(private val presenter: PerPresenter) : PurchaseCallback, CancelListener {

    /**
     * The error text is posted before the dialog is hidden, so observers receive the message even
     * if hiding fails.
     */
    override fun onFailure(msg: String) {
        presenter.errorMessage.postValue(msg)
        presenter.hideLoading()
    }

    override fun cancel() {
        presenter.hideLoading()
    }

    override fun startCloudSync(cause: String) {
        ErrorReporter.instance().eventTracker
        val hadLogin = ErrorReporter.instance().hadLogin()
        // When logged in, the loading dialog stays up, because CloudSyncCallback now owns the rest
        // of the flow. When logged out, a tip is posted and loading ends at once.
        if (hadLogin) {
            ErrorReporter.instance().executeBackgroundSyncCloudDrive(CloudSyncCallback(presenter))
            return
        }
        presenter.tipMessage.postValue(androidx.work.impl.model.f.k(R.string.proposal_within_24hour))
        presenter.hideLoading()
    }

    /**
     * The cancel click is logged first, then loading is hidden, as in cancel().
     */
    override fun onCancel() {
        com.tencent.mm.opensdk.modelbiz.a_2.s(
            Thread.currentThread().name, ":",
            "[PerPresenter] loading dialog onCancel clicked", "PayFlow"
        )
        presenter.hideLoading()
    }
}
