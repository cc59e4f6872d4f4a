/*
 * Routes a MediaPlayer error to NotebookVideoController.onPlaybackFailed with the captured token,
 * but only while the failing player is still the controller's current one.
 */
package app.notebook.ui;

import android.media.MediaPlayer;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final NotebookVideoController controller;
    public final int token;

    public PlaybackErrorListener(NotebookVideoController controller, int token) {
        this.controller = controller;
        this.token = token;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        NotebookVideoController controller = this.controller;
        if (controller.mediaPlayer == mediaPlayer) {
            controller.onPlaybackFailed(this.token);
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // completion listener.
        return true;
    }
}
