/*
 * Undoes the hooks a dialog placed on its anchor view once the dialog is dismissed, then runs an
 * optional callback. It removes the cross-window blur listener, the attach-state and layout
 * listeners, and the overlay drawable. It also drops the glass drawable's cached bitmap, so none
 * of these keep referencing the view or window after the dialog closes.
 */
package com.lp.diary.time.lock.feature.dialog;

import app.glass.GlassEdgeDrawable;
import app.notebook.filter.LayoutChangeHandler;
import app.notebook.ui.AttachStateListener;
import kotlin.jvm.functions.Function0;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {

    public final WindowManager windowManager;
    public final WindowStyleConsumer blurListener;
    public final View anchorView;
    public final AttachStateListener attachListener;
    public final LayoutChangeHandler layoutListener;
    public final ColorDrawable overlayDrawable;
    public final GlassEdgeDrawable callbackHolder;
    public final Function0 dismissCallback;

    public DialogDismissListener(WindowManager windowManager, WindowStyleConsumer blurListener,
                                 View anchorView, AttachStateListener attachListener,
                                 LayoutChangeHandler layoutListener, ColorDrawable overlayDrawable,
                                 GlassEdgeDrawable callbackHolder, Function0 dismissCallback) {
        this.windowManager = windowManager;
        this.blurListener = blurListener;
        this.anchorView = anchorView;
        this.attachListener = attachListener;
        this.layoutListener = layoutListener;
        this.overlayDrawable = overlayDrawable;
        this.callbackHolder = callbackHolder;
        this.dismissCallback = dismissCallback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The cross-window blur listener API exists only from API 31 (S), so older versions skip
        // this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            windowManager.removeCrossWindowBlurEnabledListener(blurListener);

        anchorView.removeOnAttachStateChangeListener(attachListener);
        anchorView.removeOnLayoutChangeListener(layoutListener);
        anchorView.getOverlay().remove(overlayDrawable);

        // Clearing the cached bitmap lets it be garbage collected if nothing else holds it.
        callbackHolder.cachedBitmap = null;
        Function0 callback = dismissCallback;
        // The callback may be null; when present, it runs only after all cleanup is done.
        if (callback != null)
            callback.invoke();
    }
}
