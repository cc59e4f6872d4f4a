package com.lp.diary.time.lock.feature.list;

import androidx.lifecycle.MutableLiveData;

import app.bridge2.MoodDataAccess;
import app.guide.GuideManager;
import app.progress2.BackgroundSyncCallback;
import purchase.RestorePurchaseCallback;
import app.util6.ErrorReporter;


/**
 * Routes sync and restore events to the presenter.
 */
public final class PerPresenterCallback implements BackgroundSyncCallback, RestorePurchaseCallback {

    public final MoodDataAccess presenter;

    public PerPresenterCallback(MoodDataAccess moodDataAccess) {
        this.presenter = moodDataAccess;
    }

    /**
     * Failure posts a message and hides loading, as onSyncMessage does.
     */
    @Override
    public void onSyncFailed() {
        MoodDataAccess moodDataAccess = this.presenter;
        ((MutableLiveData) moodDataAccess.messageData).postValue(androidx.work.impl.model.f.k(2131952422));
        moodDataAccess.hideLoading();
    }

    @Override
    public void onSyncMessage(String message) {
        MoodDataAccess moodDataAccess = this.presenter;
        ((MutableLiveData) moodDataAccess.btnCaption).postValue(message);
        moodDataAccess.hideLoading();
    }

    /**
     * The start of a sync needs no reaction.
     */
    @Override
    public void onSyncStarted() {
    }

    /**
     * When logged in, loading stays shown and a background cloud-drive sync is chained; otherwise
     * the account guide is notified, a message posted and loading hidden.
     */
    @Override
    public void onSyncFinished() {
        boolean hadLogin = ErrorReporter.service().hadLogin();
        MoodDataAccess moodDataAccess = this.presenter;
        if (hadLogin) {
            ErrorReporter.service().executeBackgroundSyncCloudDrive(
                    new androidx.compose.ui.input.pointer.j_2(11, moodDataAccess));
            return;
        }
        GuideManager.notifyAccountCloudSeq();
        ((MutableLiveData) moodDataAccess.premiumText).postValue(androidx.work.impl.model.f.k(2131952423));
        moodDataAccess.hideLoading();
    }

    @Override
    public void onRestoreResult(boolean restored) {
        // The restored flag is not read; the same job is launched either way.
        kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.MainScope(), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ShowLoadingJob(this.presenter, null));
    }
}
