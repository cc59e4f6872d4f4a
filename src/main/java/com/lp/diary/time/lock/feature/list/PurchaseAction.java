/*
 * Starts a product purchase for a PerPresenter when invoked, using Longan's top activity and
 * reporting back through a LoadingCallback that wraps the same presenter. All three branches share
 * one guard: while the presenter is loading, invoke does nothing, so a second invoke cannot start
 * a second purchase. Kind 1 and any value other than 0 or 1 also write a PayFlow log line with the
 * current thread name before buying. Kind 0 buys without logging.
 */
package com.lp.diary.time.lock.feature.list;

import android.app.Activity;
import android.util.Log;

import premium.PerPresenter;
import app.util6.ErrorReporter;

import com.lp.diff.common.data.ProductInfo;

public final class PurchaseAction implements kotlin.jvm.functions.Function0 {
    /**
     * Read only by invoke: 0 buys silently, while 1 and every other value log first. All branches
     * pass the same product to purchaseProduct.
     */
    public final int $r8$classId;

    public final PerPresenter presenter;

    public final ProductInfo product;

    public PurchaseAction(PerPresenter moodDataAccess, ProductInfo productInfo, int kind) {
        this.$r8$classId = kind;
        this.presenter = moodDataAccess;
        this.product = productInfo;
    }

    @Override
    public final Object invoke() {
        switch (this.$r8$classId) {
            case 0: {
                PerPresenter presenter = this.presenter;
                // showLoading runs before purchaseProduct, so by the time the purchase begins, the
                // isLoading check already blocks any further invoke.
                if (!presenter.isLoading()) {
                    presenter.showLoading();
                    ErrorReporter service = ErrorReporter.service();
                    Activity activity = com.dylanc.longan.ActivityStackKt.getTopActivity();
                    service.purchaseProduct(activity, this.product, new LoadingCallback(presenter));
                }
                // Returns Unit whether or not a purchase was started, so callers cannot tell from
                // the result which happened.
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                PerPresenter presenter = this.presenter;
                if (!presenter.isLoading()) {
                    presenter.showLoading();
                    // The log text is built from the current thread name followed by a fixed tag
                    // string.
                    Log.i("PayFlow", Thread.currentThread().getName()
                            + ":[PerPresenter] \u53d1\u8d77\u5e74\u5ea6\u4f1a\u5458\u8d2d\u4e70");
                    ErrorReporter service = ErrorReporter.service();
                    Activity activity = com.dylanc.longan.ActivityStackKt.getTopActivity();
                    service.purchaseProduct(activity, this.product,
                            new LoadingCallback(presenter));
                }
                return kotlin.Unit.INSTANCE;
            }
            // Reached by every kind except 0 and 1, so any other kind value also logs and starts a
            // purchase.
            default: {
                PerPresenter presenter = this.presenter;
                if (!presenter.isLoading()) {
                    presenter.showLoading();
                    Log.i("PayFlow", Thread.currentThread().getName()
                            + ":[PerPresenter] \u53d1\u8d77\u534a\u5e74\u4f1a\u5458\u8d2d\u4e70");
                    ErrorReporter service = ErrorReporter.service();
                    Activity activity = com.dylanc.longan.ActivityStackKt.getTopActivity();
                    service.purchaseProduct(activity, this.product, new LoadingCallback(presenter));
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
