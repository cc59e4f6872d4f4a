package app.notebook.ui;

// The media3 AudioFocusManager focus listener that AudioFocusListener also held (its default
// kind), moved here verbatim: only kind 0 (NotebookVideoController) is constructed in the tree,
// and this copy reaches media3 internals under machine-made names (r2.c_2, d_2).

final class AudioFocusListenerLibraryCopies {
    public final int kind;
    public final Object target;

    AudioFocusListenerLibraryCopies(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void onAudioFocusChange(int focusChange) {
        switch (this.kind) {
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
