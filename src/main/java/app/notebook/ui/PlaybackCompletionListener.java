/*
 * Forwards a finished MediaPlayer to NotebookVideoController.onPlaybackFailed with the token given
 * at construction. Completion therefore takes the same path as the errors handled by
 * PlaybackErrorListener.
 */
package app.notebook.ui;

import android.media.MediaPlayer;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final NotebookVideoController controller;
    public final int token;

    public PlaybackCompletionListener(NotebookVideoController controller, int token) {
        this.controller = controller;
        this.token = token;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        NotebookVideoController controller = this.controller;
        // Ignore callbacks from players that have already been replaced.
        if (controller.mediaPlayer == mediaPlayer) {
            controller.onPlaybackFailed(this.token);
        }
    }
}
