package app.util3;

import E.j_2;
import Te.o_2;

import androidx.camera.core.CameraControl;
import androidx.media3.exoplayer.t_2;
import androidx.media3.exoplayer.x_2;

import p.H_2;
import p.i_2;
import p.z_2;

import rg.l_2;

/**
 * BackupFlow's kinds 2, 3 and default, moved here verbatim: copies of a CameraX controller step,
 * a CameraX control's activation step and a media3 player flag, which nothing in the app builds. It stays in pending/ (README: What stays in pending/).
 */
final class BackupFlowLibraryCopies {
    private final Object payload;
    private final boolean enabled;

    BackupFlowLibraryCopies(Object payload, boolean enabled) {
        this.payload = payload;
        this.enabled = enabled;
    }

    void run(int kind) {
        switch (kind) {
            case 2:
                z_2 controller = (z_2) this.payload;
                // R is always assigned. K(false) runs only when enabled is true and Z is 4 or 5.
                if ((controller.R = this.enabled) && (controller.Z == 4 || controller.Z == 5)) {
                    controller.K(false);
                }
                return;
            case 3:
                l_2 control = (l_2) this.payload;
                // No effect when the control is already in the requested state.
                if (control.b != this.enabled) {
                    control.b = this.enabled;
                    if (this.enabled) {
                        // A pending submission flagged by c is resent once on activation, then the
                        // flag is cleared.
                        if (control.c) {
                            p.m_2 delegate = (p.m_2) control.d;
                            // getClass throws NullPointerException here if the payload is null.
                            delegate.getClass();
                            j_2.f(o_2.r(new i_2(delegate, 1))).f(new H_2(6, control), (D.l_2) control.e);
                            control.c = false;
                            return;
                        }
                        return;
                    }
                    CameraControl.OperationCanceledException exception = new CameraControl.OperationCanceledException("The camera control has became inactive.");
                    i1.h_2 completer = (i1.h_2) control.h;
                    // On deactivation, any pending completer fails with the exception and is
                    // dropped, so it completes only once.
                    if (completer != null) {
                        completer.d(exception);
                        control.h = null;
                    }
                    return;
                }
                return;
            default:
                androidx.work.impl.model.c_2 handler = (androidx.work.impl.model.c_2) this.payload;
                handler.getClass();
                String info = androidx.media3.common.util.C_2.a;
                x_2 player = ((t_2) handler.c).a;
                boolean active = this.enabled;
                // Only a real change updates E2_3 and posts event 23 to the player's n.
                if (player.E2_3 != active) {
                    player.E2_3 = active;
                    androidx.media3.exoplayer.q_2 event = new androidx.media3.exoplayer.q_2(active, 1);
                    player.n.e(23, event);
                    return;
                }
                return;
        }
    }
}
