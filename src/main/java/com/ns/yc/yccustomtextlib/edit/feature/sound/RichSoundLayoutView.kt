/*
 * Audio block for the rich editor. It inflates a card with a play button, seek bar and time label,
 * styles it from a CardStyle, and plays a file from the storage's sound directory through the
 * ExoPlayer held by playbackController. setupSound reads storage to find the file and measure its
 * length, and that length bounds every stored position. Play state is held in isPlaying,
 * positionMs, seekTarget and positionSet, and the methods that change them end in
 * updateSeekAndTime so the seek bar and label follow. The player reports progress back through
 * updatePlayerProgress; resetPlayback, pause and window detach all release the player.
 */
package com.ns.yc.yccustomtextlib.edit.feature.sound

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer

import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView
import com.google.common.collect.ImmutableList

import app.bridge2.MoodDataAccess

import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams as ConstraintLayoutParams

import app.util5.AppUtils.Companion.dpToPx
import app.util5.AppUtils.Companion.setDebouncedClickListener
import app.util5.AppUtils.Companion.setImageTint

import app.common.util.AppContextProvider

import com.ns.yc.yccustomtextlib.edit.EditorInsets

import line.LineRange

import app.media.GradientBorderDrawable
import app.media.LongClickHandler
import app.media.PlayerHolder
import app.media.PlayerListener
import app.media.RichSoundViewAction
import app.media.SoundSeekBarListener

import app.onboarding.TouchFeedbackListener

import richeditor.item.RichItem

import app.sound.SoundElement
import app.sound.SoundItem

import richeditor.view.InfoGetter

import app.style.CardStyle

import app.wrapper.TaggedWrapper

import androidx.core.view.ViewCompat

import java.io.File
import java.util.Locale
import java.util.UUID

class RichSoundLayoutView(
    context: Context
) : ConstraintLayout(context, null, 0), RichItem, SoundItem, SoundElement {
    companion object {
        const val NONE = 0
    }

    var binding: TaggedWrapper? = null
    var storage: InfoGetter? = null
    private val views: MoodDataAccess
    /**
     * While non-null, this value is shown instead of positionMs, updateSeekAndTime leaves the seek
     * bar progress alone, and pause does not return early.
     */
    var seekTarget: Long? = null
    var positionMs: Long = 0
    var durationMs: Long = 0
    /**
     * Until this is true, and while no seekTarget is set, the label shows the full length instead
     * of the current position.
     */
    var positionSet: Boolean = false
    var visible: Boolean = true
    @set:JvmName("setIsPlayingValue")
    var isPlaying: Boolean = false
    var soundName: String = ""
        private set
    var style: CardStyle = CardStyle()
    /**
     * The holder calls back with progress ticks and reset requests, so player events reach this
     * view's state.
     */
    internal val playbackController = PlayerHolder(this::updatePlayerProgress, this::resetPlayback)

    /** Shows a preview of this sound when the host sets one; the editor's "preview" action goes through it. */
    var soundHandler: SoundPreviewHandler? = null

    init {
        // Inflate the layout and bind its required child views.
        val root = LayoutInflater.from(context).inflate(2131558780, this, false)
        addView(root)
        val playButton = D1_2.n(2131362055, root) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131362055))
        val container = D1_2.n(2131362129, root) as ConstraintLayout?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131362129))
        val card = D1_2.n(2131362141, root) as MaterialCardView?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131362141))
        val rootLayout = root as ConstraintLayout
        val seekBar = D1_2.n(2131363263, root) as SeekBar?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131363263))
        val timeText = D1_2.n(2131363929, root) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131363929))
        views = MoodDataAccess(rootLayout, playButton, container, card, seekBar, timeText, 3)

        val paddingRange = EditorInsets.horizontalMargins(context)
        if (paddingRange != null) {
            val sideMargin = paddingRange.first
            val innerPadding = paddingRange.second

            // The margins are applied only when both values lie within 0 to 10 dp and are not both
            // zero. For example, (0, 0) or a value above 10 dp leaves the card's own margins as
            // they are.
            if (sideMargin in 0..10.dpToPx() &&
                innerPadding in 0..10.dpToPx() &&
                innerPadding + sideMargin != 0
            ) {
                val layoutParams = card.layoutParams as? ConstraintLayoutParams
                layoutParams?.apply {
                    leftMargin = sideMargin
                    rightMargin = innerPadding
                    // Assigning the params back is what makes the changed margins take effect.
                    card.layoutParams = this
                }
            }
        }

        seekBar.setOnTouchListener(TouchFeedbackListener(4, this))
        seekBar.setOnSeekBarChangeListener(SoundSeekBarListener(this))


        card.setOnLongClickListener(
            LongClickHandler(
                0, this
            )
        )


        playButton.setDebouncedClickListener(500L, RichSoundViewAction(this))
    }


    override fun setItemVisible(visible: Boolean) {
        this.visible = visible
    }

    private fun setPlaying(playing: Boolean) {
        isPlaying = playing
        (views.source as ImageView).setImageResource(if (playing) 2131231307 else 2131231308)
        (views.source as ImageView).setImageTint(Color.parseColor(style.iconColor))
    }

    /**
     * This returns the block to its idle state: position 0, no seek, player released and play icon
     * shown. Because positionSet becomes false, the label then shows the full length.
     */
    override fun resetPlayback() {
        seekTarget = null
        positionMs = 0L
        positionSet = false
        playbackController.release()
        setPlaying(false)
        updateSeekAndTime()
    }

    // Progress callback of the player.
    private fun updatePlayerProgress(position: Long, duration: Long) {
        // The position is clamped to the measured length. For example, a tick of 5200 with
        // durationMs 5000 stores 5000.
        positionMs = position.coerceIn(0L, durationMs)
        updateSeekAndTime()
    }

    override fun collectSpans(all: Boolean): List<Any> = emptyList()

    override fun getLineRangeList(): List<LineRange> = listOf(
        LineRange(
            this.height +
                    ((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) +
                    ((layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0),
            RichSoundLayoutView::class.java.simpleName,
            ""
        )
    )

    override fun getStr(): String? = ""

    /**
     * Only the file name is written as src, not its full path.
     */
    override fun getHtml(): String = "<audio controls=\"controls\">\n" +
            "  <source src=\"$soundName\">\n" +
            "</audio>"

    fun seekTo(position: Long) {
        // The position is clamped first, so seeking to -50 gives 0 and seeking past the end gives
        // durationMs.
        positionMs = position.coerceIn(0L, durationMs)
        val target = positionMs

        positionSet = true
        if (isPlaying) {
            // While playing, a seek to the very end stops and rewinds instead of playing nothing.
            if (target == durationMs) {
                resetPlayback()
                return
            }
            val path = getSoundPath()
            if (path == null) {
                resetPlayback()
            } else {
                // startPlayback reuses an existing player and seeks it to the new position, or
                // builds a new player if none is held.
                startPlayback(path)
            }
        }
        updateSeekAndTime()
    }

    /**
     * The value is random for each instance, so it differs every time the view is created.
     */
    override val uuid: String = UUID.randomUUID().toString()

    fun setupSound(soundNameWithExtension: String) {
        // The previous file's player is released before the name changes, so old audio does not
        // keep playing.
        playbackController.release()
        soundName = soundNameWithExtension
        val assetPath = getSoundPath()
        val length = assetPath?.let {
            // A missing file, a failed read or a non-numeric duration all become -1 and end as 0.
            // For example, metadata "83500" gives 83500 ms. The outer runCatching also covers a
            // throw from creating or releasing the retriever.
            runCatching {
                val retriever = MediaMetadataRetriever()
                val resolvedLength = try {
                    retriever.setDataSource(it)
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: -1L
                } catch (e: Exception) {
                    e.printStackTrace()
                    -1L
                } finally {
                    retriever.release()
                }

                resolvedLength
            }.getOrDefault(-1L).takeIf { it >= 0L } ?: 0L
        } ?: 0L

        durationMs = length
        applyCardStyle(storage?.getCardStyle() ?: CardStyle())

        // The final reset shows the new length on the label and sizes the seek bar from it.
        resetPlayback()
    }

    fun pause() {
        // Nothing is done when idle, with neither playback nor a pending seek.
        if (!isPlaying && seekTarget == null) return
        val currentPosition = if (isPlaying) {
            val player = playbackController.player
            if (player == null) {
                null
            } else {
                player.pause()
                // Pending progress ticks are removed before the position is read, so no tick
                // arrives after the pause.
                playbackController.handler.removeCallbacks(playbackController.progressRunnable)
                player.currentPosition
            }
        } else {
            null
        }
        if (currentPosition != null) {
            positionMs = currentPosition.coerceIn(0L, durationMs)
        }
        seekTarget = null
        playbackController.release()
        setPlaying(false)
        updateSeekAndTime()
    }

    fun startPlayback(path: String) {
        // Playback that has reached the end starts again from the beginning. For example,
        // positionMs 5000 with durationMs 5000 starts at 0.
        if (positionMs >= durationMs) {
            positionMs = 0L
        }
        positionSet = true
        // The icon and label switch to playing before the player is built.
        setPlaying(true)
        updateSeekAndTime()
        val startPosition = positionMs
        val controller = playbackController
        try {
            val existing = controller.player
            if (existing != null) {
                existing.seekTo(startPosition)
                existing.play()
                return
            }
            val player = ExoPlayer.Builder(AppContextProvider.context).build()
            controller.player = player
            player.addListener(PlayerListener(controller, 0, player))
            // A single item from the local file is queued at index 0, starting at the saved
            // position.
            player.setMediaItems(ImmutableList.of(MediaItem.fromUri(Uri.fromFile(File(path)))), 0, startPosition)
            player.prepare()
            player.play()
        } catch (e: RuntimeException) {
            Log.w("DiaryAudio", "Unable to start diary audio", e)
            controller.release()
            controller.onReset.invoke()
        }
    }

    override fun onDetachedFromWindow() {
        // Detaching stops playback and releases the player, so audio does not outlive the view.
        resetPlayback()
        super.onDetachedFromWindow()
    }

    /**
     * This returns null when storage or its sound directory is null, or when the named entry is
     * not a regular file.
     */
    fun getSoundPath(): String? = storage?.getSoundDir()
        ?.let { File(it, soundName) }
        ?.takeIf { it.isFile }
        ?.absolutePath

    fun applyCardStyle(recCardStyleInBg: CardStyle) {
        style = recCardStyleInBg

        (views.callback as MaterialCardView).setCardBackgroundColor(Color.parseColor(recCardStyleInBg.backgroundColor))
        (views.callback as MaterialCardView).strokeColor = Color.parseColor(style.strokeColor)

        (views.listener as ConstraintLayout).background = GradientBorderDrawable(
            Color.parseColor(style.containerColor), resources.displayMetrics.density, Color.parseColor(style.containerBorderColor)
        )

        (views.dialog as TextView).setTextColor(Color.parseColor(style.textColor))

        (views.observer as SeekBar).apply {
            val progressColor = Color.parseColor(style.progressColor)
            progressTintList = ColorStateList.valueOf(progressColor)
            progressBackgroundTintList = ColorStateList.valueOf(Color.parseColor(style.trackColor))

            val thumbSize = 8.dpToPx()
            val customThumb = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(progressColor)
                setSize(thumbSize, thumbSize)
            }
            thumb = customThumb
            // An offset of half the 8 dp thumb lets the thumb reach both ends of the track.
            thumbOffset = thumbSize / 2
        }

        (views.source as ImageView).setImageTint(Color.parseColor(style.iconColor))
    }

    fun updateSeekAndTime() {
        val displayMs = seekTarget ?: positionMs
        val totalMs = durationMs
        // SeekBar max is an Int, so the length is capped at Int.MAX_VALUE.
        val durMs = totalMs.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        (views.observer as SeekBar).apply {
            if (max != durMs) {
                max = durMs
                // The units are milliseconds, so each key step moves the bar one second.
                keyProgressIncrement = 1000
            }

            isEnabled = durMs > 0
            if (seekTarget == null) {
                // When the length fits in an Int this equals displayMs, and only longer files are
                // scaled. For example, 30000 of 90000 gives progress 30000.
                progress =
                    if (durMs > 0) (displayMs.toDouble() / durationMs * durMs).toInt() else 0
            }
        }

        // For example, 83500 ms gives 83 s and 1 min, shown as 01:23. A file of at least an hour,
        // such as 3725000 ms, is shown as 01:02:05.
        val shownMs = if (!positionSet && seekTarget == null) totalMs else displayMs
        val totalSeconds = shownMs / 1000
        val minutes = totalSeconds / 60
        val text = if (totalMs >= 3_600_000L) {
            // Locale.ROOT keeps ASCII digits whatever the device locale.
            String.format(
                Locale.ROOT,
                "%02d:%02d:%02d",
                minutes / 60,
                minutes % 60,
                totalSeconds % 60
            )
        } else {
            String.format(Locale.ROOT, "%02d:%02d", minutes, totalSeconds % 60)
        }

        (views.dialog as TextView).apply {
            // The label and the seek bar's state description are updated only when the text
            // actually changes.
            if (this.text != text) {
                this.text = text
                ViewCompat.setStateDescription(views.observer as SeekBar, text)
            }
        }
    }
}

/** Runs a sound block's preview; [action] is called back with whether the block was removed. */
fun interface SoundPreviewHandler {
    fun dispatch(action: (Any?) -> Unit)
}
