package com.lp.diary.time.lock.feature.list;

import androidx.lifecycle.O_2;

import app.bridge2.MoodDataAccess;
import app.guide.GuideManager;
import app.progress2.BackgroundSyncCallback;
import app.purchase.RestorePurchaseCallback;
import app.util6.ErrorReporter;

import sf.C_2;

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
        ((O_2) moodDataAccess.messageData).i(androidx.work.impl.model.f.k(2131952422));
        moodDataAccess.hideLoading();
    }

    @Override
    public void onSyncMessage(String message) {
        MoodDataAccess moodDataAccess = this.presenter;
        ((O_2) moodDataAccess.btnCaption).i(message);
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
        ((O_2) moodDataAccess.premiumText).i(androidx.work.impl.model.f.k(2131952423));
        moodDataAccess.hideLoading();
    }

    @Override
    public void onRestoreResult(boolean restored) {
        // The restored flag is not read; the same job is launched either way.
        C_2.x(C_2.d(), null, null, new ShowLoadingJob(this.presenter, null), 3);
    }
}
