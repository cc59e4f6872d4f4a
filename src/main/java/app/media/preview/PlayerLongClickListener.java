/*
 * Long-press handler that marks playback as started, loads the video, and returns true so the
 * press is consumed and no click follows.
 */
package app.media.preview;

import android.view.View;

public final class PlayerLongClickListener implements View.OnLongClickListener {
    public final VideoPreviewFragment player;

    public PlayerLongClickListener(VideoPreviewFragment player) {
        this.player = player;
    }

    @Override
    public boolean onLongClick(View view) {
        VideoPreviewFragment movieInfo = this.player;
        movieInfo.started = true;
        movieInfo.loadVideo();
        return true;
    }
}
