/*
 * Acts on an owner's destruction by mode: mode 0 ends a TeltaDorController's session, and any
 * other mode dismisses a Dialog. The target is stored as Object and cast inside onDestroy, so it
 * must match the mode.
 */
package app.teltador;

import android.app.Dialog;

import com.lp.diary.time.lock.feature.picker.TeltaDorOutcome;

public final class ImportLifecycleObserver implements androidx.lifecycle.DefaultLifecycleObserver {
    public final int mode;
    public final Object target;

    public ImportLifecycleObserver(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    /** Mode 0: ends the controller's open import session when its host is destroyed for good. */
    public ImportLifecycleObserver(TeltaDorController controller) {
        this(0, controller);
    }

    @Override
    public final void onDestroy(androidx.lifecycle.LifecycleOwner owner) {
        switch (this.mode) {
            case 0:
                TeltaDorController controller = (TeltaDorController)this.target;
                TeltaDorSession session = controller.session;
                // A configuration change normally keeps the session alive, except while it sits at
                // the retry_prompt phase, where it is ended anyway. With no session nothing
                // happens.
                if (session != null && (!controller.activity.isChangingConfigurations() || session.snapshot().getPhase().equals("retry_prompt"))) {
                    controller.finishSession(session, TeltaDorOutcome.INTERRUPTED, "host_destroyed");
                }
                break;
            default:
                Dialog dialog = (Dialog)this.target;
                dialog.dismiss();
        }

    }
}
