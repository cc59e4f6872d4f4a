/*
 * Runnable holding one of two deferred actions, fixed by which constructor built it. Kind 0 hands
 * a token object either its empty case or a result Pair. Kind 1 swaps the task registered for a
 * camera control object for a new one built around a completer, or fails the completer when the
 * control is inactive. All fields are final and only run() reads them, so each instance repeats
 * the same action every time it runs.
 */
package app.notebook.ui;

import androidx.camera.core.CameraControl;

import java.util.HashSet;

import kotlin.Pair;

public final class CameraActionTask implements Runnable {
    /**
     * 0 selects the token branch and any other value the camera branch; the two constructors only
     * ever set 0 or 1.
     */
    public final int kind;
    public final Object target;
    public final boolean flag;
    public final Object payload;

    public CameraActionTask(boolean flag, BaiduToken target, Pair payload) {
        this.kind = 0;
        this.target = target;
        this.flag = flag;
        this.payload = payload;
    }

    public CameraActionTask(p.p0_2 control, boolean withFlash, i1.h_2 completer) {
        this.kind = 1;
        this.target = control;
        this.flag = withFlash;
        this.payload = completer;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                BaiduToken token = (BaiduToken) this.target;
                boolean showToast = this.flag;
                // A true flag ignores the payload and calls onEmpty() instead of onResult().
                if (showToast) {
                    token.onEmpty();
                    return;
                }
                Pair pair = (Pair) this.payload;
                token.onResult(pair);
                return;
            }
            default:
                p.p0_2 control = (p.p0_2) this.target;
                boolean enableTorch = this.flag;
                i1.h_2 completer = (i1.h_2) this.payload;
                p.m_2 cameraUseCaseAdapter = control.a;
                p.n0 previousTask = control.w;
                ((HashSet) cameraUseCaseAdapter.b.b).remove(previousTask);
                control.v = enableTorch;
                // With d false the completer fails with OperationCanceledException and no new task
                // is made, though the new flag value has already been stored.
                if (!control.d) {
                    completer.d(new CameraControl.OperationCanceledException("Camera is not active."));
                    return;
                }
                long cancelTriggerAePrecaptureTimeout = cameraUseCaseAdapter.C();
                p.n0 newTask = new p.n0(control, cancelTriggerAePrecaptureTimeout, completer);
                control.w = newTask;
                cameraUseCaseAdapter.p(newTask);
                return;
        }
    }
}
