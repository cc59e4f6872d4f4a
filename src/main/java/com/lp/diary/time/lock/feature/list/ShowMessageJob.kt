/*
 * Ends a successful cloud sync as a coroutine body. It posts a success message for
 * R.string.setting_cloud_sync_succ, notifies GuideManager, and hides the loading dialog last.
 */
package com.lp.diary.time.lock.feature.list

import com.lp.diary.time.lock.R
import app.guide.GuideManager
import kotlinx.coroutines.CoroutineScope
import premium.PerPresenter

class ShowMessageJob(private val presenter: PerPresenter) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        presenter.successMessage.postValue(androidx.work.impl.model.f.k(R.string.setting_cloud_sync_succ))
        GuideManager.notifyAccountCloudSeq()
        presenter.hideLoading()
    }
}
