/*
 * Maps seek bar drags onto a RichSoundLayoutView's playback position. Starting a touch pauses
 * playback and records the position in seekTarget. While seekTarget is set, progress changes only
 * move it and refresh the display. Releasing the touch clears it and performs a single seekTo,
 * while user changes made outside a touch seek at once.
 */
package app.media

import android.widget.SeekBar
import app.util6.ArchiveUtils
import com.ns.yc.yccustomtextlib.edit.feature.sound.RichSoundLayoutView

class SoundSeekBarListener(
    private val layout: RichSoundLayoutView
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(
        seekBar: SeekBar,
        progress: Int,
        fromUser: Boolean
    ) {
        if (!fromUser || seekBar.max <= 0 || layout.durationMs <= 0L) {
            return
        }
        // Progress 25 of max 100 on an 8000 ms clip gives 0.25 * 8000 = 2000 ms.
        val target = (progress.toDouble() / seekBar.max.toDouble() * layout.durationMs).toLong()
        if (layout.seekTarget != null) {
            layout.seekTarget = target
            layout.updateSeekAndTime()
        } else {
            layout.seekTo(target)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        if (layout.durationMs <= 0L) return

        if (layout.isPlaying) {
            val sound = layout
            val controller = sound.playbackController
            val player = controller.player
            val pos = player?.run {
                pause()
                // Pausing also cancels the pending releaseTask, and the read position is clamped
                // to 0..durationMs before it is stored.
                controller.handler.removeCallbacks(controller.releaseTask)
                currentPosition
            }
            if (pos != null) {
                sound.positionMs = ArchiveUtils.coerceInLong(pos, 0L, sound.durationMs)
            }
        }
        // This runs even when nothing was playing, so the drag always starts from the last known
        // position.
        layout.seekTarget = layout.positionMs
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        layout.seekTarget?.let {
            layout.seekTarget = null
            layout.seekTo(it)
        }
    }
}
