/*
 * Ends a flow as a coroutine body: posts a tip for R.string.proposal_within_24hour to tipMessage,
 * then hides the presenter's loading dialog.
 */
package com.lp.diary.time.lock.feature.list

import com.lp.diary.time.lock.R
import kotlinx.coroutines.CoroutineScope
import premium.PerPresenter

class ShowLoadingJob(private val presenter: PerPresenter) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        presenter.tipMessage.postValue(androidx.work.impl.model.f.k(R.string.proposal_within_24hour))
        presenter.hideLoading()
    }
}
