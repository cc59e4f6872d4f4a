/*
 * Click handler that runs one of three actions chosen by kind, casting action and target to the
 * types that branch needs. Kind 0 runs a BackgroundTask and then dismisses its bottom sheet. Kind
 * 1 runs a callback only while a continuation is still active. Any other kind forwards the click
 * to a layer's click listener.
 */
package app.media.preview;

import kotlinx.coroutines.CancellableContinuation;
import kotlin.jvm.functions.Function0;
import per.goweii.layer.core.Layer;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import per.goweii.layer.core.DecorLayer;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object action;
    public final Object target;

    public ActionClickListener(Object action, int kind, Object target) {
        this.kind = kind;
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                ((BackgroundTask) action).invoke();
                ((BottomSheetDialog) target).dismiss();
                break;
            case 1:
                // An inactive continuation has already been resumed or cancelled, so the callback
                // is skipped.
                if (((CancellableContinuation) action).isActive()) {
                    ((Function0) target).invoke();
                }
                break;
            default:
                ((Layer.OnClickListener) action).onClick((DecorLayer) target, v);
                break;
        }
    }
}
