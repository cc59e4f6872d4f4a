/*
 * Function1 that ignores its argument and runs one cleanup chosen by kind. Kind 0 removes a posted
 * Runnable from a PaperMeshView, 1 and 2 send a TaskDispatcher for a bottom sheet or component
 * dialog to the Activity's UI thread, and any other kind unregisters a location listener. target
 * and payload must hold the types that kind casts them to, or invoke throws ClassCastException.
 */
package app.notebook.ui;

import android.app.Activity;
import android.location.LocationManager;

import androidx.activity.ComponentDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import dev.obtafen.ui.PaperMeshView;

import app.lifecycle.task.TaskDispatcher;

import com.lp.diary.time.lock.feature.location.FixLocationListener;

public final class ErrorCallback implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final Object target;
    public final Object payload;

    public ErrorCallback(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                ((PaperMeshView) this.target).removeCallbacks((Runnable) this.payload);
                return kotlin.Unit.INSTANCE;
            case 1:
                ((Activity) this.target).runOnUiThread(new TaskDispatcher(11, (BottomSheetDialog) this.payload));
                return kotlin.Unit.INSTANCE;
            case 2:
                ((Activity) this.target).runOnUiThread(new TaskDispatcher(12, (ComponentDialog) this.payload));
                return kotlin.Unit.INSTANCE;
            default:
                ((LocationManager) this.target).removeUpdates((FixLocationListener) this.payload);
                return kotlin.Unit.INSTANCE;
        }
    }
}
