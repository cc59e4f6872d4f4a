package com.lp.diary.time.lock.feature.list

import app.progress2.BackgroundSyncCallback
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import premium.PerPresenter

/**
 * The cloud-drive sync that follows a restore on the premium screen: a message or a failure is
 * posted and loading hidden; a finished sync shows the success text (ShowMessageJob).
 */
class CloudSyncCallback(private val presenter: PerPresenter) : BackgroundSyncCallback {
    override fun onSyncStarted() {
    }

    override fun onSyncMessage(message: String) {
        presenter.tipMessage.postValue(message)
        presenter.hideLoading()
    }

    override fun onSyncFailed() {
        presenter.errorMessage.postValue(androidx.work.impl.model.f.k(2131952422))
        presenter.hideLoading()
    }

    override fun onSyncFinished() {
        MainScope().launch { ShowMessageJob(presenter).invoke(this) }
    }
}
