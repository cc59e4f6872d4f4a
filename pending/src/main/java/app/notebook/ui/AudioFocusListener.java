package app.notebook.ui;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final int kind;
    public final Object target;

    public AudioFocusListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        switch (this.kind) {
            case 0:
                // Every negative value is some kind of focus loss and pauses playback. Gains are
                // ignored.
                if (focusChange < 0) {
                    ((NotebookVideoController) this.target).pausePlayback();
                }
                return;
            default: {
                r2.c_2 manager = (r2.c_2) this.target;
                // -3 is a loss where ducking is allowed, -2 a transient loss, -1 a permanent loss
                // and 1 a gain. Any other value is only logged.
                if (focusChange != -3 && focusChange != -2) {
                    if (focusChange != -1) {
                        if (focusChange != 1) {
                            com.tencent.mm.opensdk.modelbiz.a_2.u(focusChange, "Unknown focus change type: ",
                                    "AudioFocusManager");
                        } else {
                            manager.c(2);
                            manager.b(1);
                        }
                    } else {
                        manager.b(-1);
                        manager.a();
                        manager.c(1);
                    }
                } else {
                    // A duckable loss follows the transient-loss path only when d is present and
                    // its a equals 1. Otherwise only c(4) runs.
                    if (focusChange != -2) {
                        androidx.media3.common.d_2 attributes = manager.d;
                        if (attributes == null || attributes.a != 1) {
                            manager.c(4);
                            return;
                        }
                    }
                    manager.b(0);
                    manager.c(3);
                }
                return;
            }
        }
    }
}
