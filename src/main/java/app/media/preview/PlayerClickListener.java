/*
 * Click handler for a video preview fragment that reads and changes the fragment's player, muted
 * and hasAudio fields directly. Kind 0 either loads the video or resets the player; any other kind
 * toggles sound.
 */
package app.media.preview;

import android.view.View;

import androidx.media3.exoplayer.ExoPlayer;

public final class PlayerClickListener implements View.OnClickListener {
    public final int kind;
    public final VideoPreviewFragment player;

    public PlayerClickListener(VideoPreviewFragment player, int kind) {
        this.kind = kind;
        this.player = player;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0:
                VideoPreviewFragment fragment = this.player;
                ExoPlayer playerInstance = fragment.player;
                // A null player means nothing is loaded, so the click loads the video; otherwise
                // the player is reset.
                if (playerInstance == null) {
                    fragment.loadVideo();
                } else {
                    fragment.resetPlayer();
                }
                break;
            default:
                VideoPreviewFragment movieInfo = this.player;
                // Clicks do nothing when the video has no audio.
                if (movieInfo.hasAudio) {
                    boolean muted = !movieInfo.muted;
                    movieInfo.muted = muted;
                    movieInfo.updateSoundButton();
                    // Muting silences the current player and passes false so the player does not
                    // handle audio focus. Unmuting does not raise the volume; it resets the player
                    // and reloads the video.
                    if (movieInfo.muted) {
                        ExoPlayer mediaPlayer = movieInfo.player;
                        if (mediaPlayer != null) {
                            mediaPlayer.setVolume(0.0f);
                        }
                        ExoPlayer exoPlayer = movieInfo.player;
                        if (exoPlayer != null) {
                            exoPlayer.setAudioAttributes(movieInfo.audioAttributes, false);
                        }
                    } else {
                        movieInfo.resetPlayer();
                        movieInfo.loadVideo();
                    }
                }
                break;
        }
    }
}
