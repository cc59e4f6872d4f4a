/*
 * Pauses a NotebookVideoController when audio focus is lost. kind chooses the behaviour and target
 * holds the object it acts on.
 */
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
                // AudioManager's focus-loss codes are all negative, so a permanent loss and each
                // transient loss pause playback, while gains are ignored.
                if (focusChange < 0) {
                    ((NotebookVideoController) this.target).pause();
                }
                return;
            default:
                throw new IllegalStateException("kind " + this.kind + ": library copy, see AudioFocusListenerLibraryCopies.java");
        }
    }
}
