/*
 * Starts playback when a MediaPlayer finishes preparing, but only if it is still the controller's
 * player and the token matches the controller's generation, so a player replaced during prepare is
 * not started. The transform is updated before start().
 */
package app.notebook.ui;

import android.media.MediaPlayer;

public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final NotebookVideoController player;
    public final int token;

    public PlayerPreparedListener(NotebookVideoController player, int token) {
        this.player = player;
        this.token = token;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        NotebookVideoController notebookVideoController = this.player;
        if (notebookVideoController.mediaPlayer == mediaPlayer && this.token == notebookVideoController.generation) {
            notebookVideoController.updateTransform();
            mediaPlayer.start();
        }
    }
}
