/*
 * Forwards media3 player events to one of two handlers, chosen by kind. With kind 0 the target is
 * a PlayerHolder and the context is the ExoPlayer this listener was attached to. Each callback
 * first drops the event unless that player is still the holder's current one. An end or an error
 * then releases the holder and runs its config callback. Any other kind treats target as the
 * Player to start once it is ready, and context as the VideoPreviewActivity that shows a toast on
 * error.
 */
package app.media

import android.util.Log
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.toast.ToastHelper
import com.ns.yc.yccustomtextlib.edit.feature.video.VideoPreviewActivity

class PlayerListener(
    private val target: Any,
    private val kind: Int,
    private val context: Any
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        when(kind) {
            0 -> {
                val outer = target as PlayerHolder
                // Events from a player the holder has already replaced are ignored; without this
                // check, a late ENDED would release the replacement.
                if (outer.player != context as ExoPlayer) {
                    return
                }
                if (playbackState == Player.STATE_ENDED) {
                    outer.release()
                    // config is non-null-asserted, so this throws if the holder has no callback
                    // set.
                    outer.config!!.invoke()
                }
            }
            else -> {
                when (playbackState) {
                    Player.STATE_IDLE -> {
                        Log.d("VideoPreviewActivity", "Player state: IDLE")
                    }
                    Player.STATE_BUFFERING -> {
                        Log.d("VideoPreviewActivity", "Player state: BUFFERING")
                    }
                    Player.STATE_READY -> {
                        Log.d("VideoPreviewActivity", "Player state: READY, starting playback")
                        (target as Player).play()
                    }
                    Player.STATE_ENDED -> {
                        Log.d("VideoPreviewActivity", "Player state: ENDED")
                    }
                }
            }
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        when(kind) {
            0 -> {
                val outer = target as PlayerHolder
                if (outer.player != context as ExoPlayer) {
                    return
                }

                // Removing before posting keeps at most one queued copy of releaseTask, and a
                // pause leaves none queued.
                outer.handler.removeCallbacks(outer.releaseTask)
                if (isPlaying) {
                    outer.handler.post(outer.releaseTask)
                }
            }
            else -> {
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        when(kind) {
            0 -> {
                val holder = target as PlayerHolder
                // This is the same stale-player guard used by the other two callbacks.
                if (holder.player != context as ExoPlayer) return
                Log.w("DiaryAudio", "Unable to play diary audio", error)
                holder.release()
                holder.config!!.invoke()
            }
            else -> {
                Log.e("VideoPreviewActivity", "Player error occurred", error)
                Log.e("VideoPreviewActivity", "Error code: ${error.errorCode}, message: ${error.message}")
                error.cause?.let {
                    Log.e("VideoPreviewActivity", "Error cause: ${it.message}", it)
                }
                // A null error message is formatted as an empty string.
                val text = (context as VideoPreviewActivity).getString(2131953993, error.message ?: "")
                ToastHelper.show(text, false)
            }
        }
    }
}
