/*
 * Relays the outcomes of a background sync and of a purchase restore to a PerPresenter. It posts
 * text to the presenter's LiveData fields and then clears its loading state. A finished sync hands
 * off to a cloud-drive sync when a login exists; otherwise it ends with a success message.
 * postValue is used throughout, so these callbacks may arrive on any thread.
 */
package com.lp.diary.time.lock.feature.list;

import androidx.lifecycle.MutableLiveData;

import premium.PerPresenter;
import app.guide.GuideManager;
import app.progress2.BackgroundSyncCallback;
import purchase.RestorePurchaseCallback;
import app.util6.ErrorReporter;


public final class PerPresenterCallback implements BackgroundSyncCallback, RestorePurchaseCallback {

    public final PerPresenter presenter;

    public PerPresenterCallback(PerPresenter moodDataAccess) {
        this.presenter = moodDataAccess;
    }

    @Override
    public void onSyncFailed() {
        PerPresenter moodDataAccess = this.presenter;
        // Posts the failure text first, then ends loading, so observers see the error before the
        // spinner state changes.
        moodDataAccess.errorMessage.postValue(androidx.work.impl.model.f.k(2131952422));
        moodDataAccess.hideLoading();
    }

    @Override
    public void onSyncMessage(String message) {
        PerPresenter moodDataAccess = this.presenter;
        moodDataAccess.tipMessage.postValue(message);
        moodDataAccess.hideLoading();
    }

    /**
     * Nothing happens when a sync starts; only its outcomes are relayed.
     */
    @Override
    public void onSyncStarted() {
    }

    @Override
    public void onSyncFinished() {
        boolean hadLogin = ErrorReporter.service().hadLogin();
        PerPresenter moodDataAccess = this.presenter;
        // With a login, the presenter stays loading and CloudSyncCallback, given the same
        // presenter, takes over. The early return skips the success message and hideLoading below.
        if (hadLogin) {
            ErrorReporter.service().executeBackgroundSyncCloudDrive(
                    new CloudSyncCallback(moodDataAccess));
            return;
        }
        GuideManager.notifyAccountCloudSeq();
        moodDataAccess.successMessage.postValue(androidx.work.impl.model.f.k(2131952423));
        moodDataAccess.hideLoading();
    }

    @Override
    public void onRestoreResult(boolean restored) {
        // The restored flag is ignored; ShowLoadingJob runs on a new main-thread MainScope that is
        // not kept, so nothing here can cancel it afterwards.
        kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.MainScope(), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ShowLoadingJob(this.presenter));
    }
}
