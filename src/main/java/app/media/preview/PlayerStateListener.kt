/*
 * Reacts to events from one ExoPlayer on behalf of VideoPreviewFragment. Every callback first
 * checks that the fragment still holds this same player, so events from a player already replaced
 * or released do nothing. The handlers then either return to the still through resetPlayer or
 * refresh the sound button from the fragment's shared flags.
 */
package app.media.preview

import android.widget.Toast
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import com.lp.diary.time.lock.R

class PlayerStateListener(
    val fragment: VideoPreviewFragment,
    val player: ExoPlayer,
) : Player.Listener {
    override fun onRenderedFirstFrame() {
        if (fragment.player == player) {
            // The poster fades only once real video pixels are on screen, so the still covers
            // loading.
            fragment.poster.alpha = 0f
        }
    }

    override fun onTracksChanged(tracks: Tracks) {
        if (fragment.player != player) {
            return
        }
        // The sound button can show only when at least one track group is audio.
        fragment.hasAudio = tracks.groups.any { group -> group.type == C.TRACK_TYPE_AUDIO }
        fragment.updateSoundButton()
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        // Paused because audio focus was lost or the output became noisy
        if (fragment.player == player &&
            !playWhenReady &&
            (reason == 3 || reason == 2)
        ) {
            // Beyond the reset, the next start is treated as fresh and silent again.
            fragment.resetPlayer()
            fragment.started = false
            fragment.muted = true
            fragment.updateSoundButton()
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Playback reached the end
        if (fragment.player == player && playbackState == 4) {
            fragment.resetPlayer()
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        if (fragment.player != player) {
            return
        }
        // Any playback error returns to the still and play button before the long toast.
        fragment.resetPlayer()
        Toast.makeText(
            fragment.context,
            R.string.live_photo_play_failed,
            Toast.LENGTH_LONG
        )
            .show()
    }

}
