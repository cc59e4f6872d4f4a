/*
 * MediaPlayer info listener that reveals the video's texture view once the first frame renders.
 */
package app.notebook.ui;

import android.media.MediaPlayer;

public final class PlayerInfoListener implements MediaPlayer.OnInfoListener {
    public final NotebookVideoController player;
    public final int token;

    public PlayerInfoListener(NotebookVideoController player, int token) {
        this.player = player;
        this.token = token;
    }

    @Override
    public final boolean onInfo(MediaPlayer mediaPlayer, int i, int i2) {
        NotebookVideoController notebookVideoController = this.player;
        // Events from another player or an older generation token are ignored, and only info code
        // 3 (MEDIA_INFO_VIDEO_RENDERING_START) acts. Returning false in every case marks the info
        // as not handled.
        if (notebookVideoController.mediaPlayer == mediaPlayer && this.token == notebookVideoController.generation && i == 3) {
            notebookVideoController.updateTransform();
            notebookVideoController.textureView.setAlpha(1.0f);
            return false;
        }
        return false;
    }
}
