/*
 * Starts the VideoView as soon as its MediaPlayer is prepared, so playback needs no separate start
 * call.
 */
package app.notebook.ui;

import android.media.MediaPlayer;
import android.widget.VideoView;

public final class VideoStartListener implements MediaPlayer.OnPreparedListener {
    public final VideoView video;

    public VideoStartListener(VideoView video) {
        this.video = video;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        this.video.start();
    }
}
