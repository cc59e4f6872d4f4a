/*
 * Shows a live photo as a still image with its motion clip playing beneath it. onCreateView builds
 * the views in code: a PlayerView behind a SubsamplingScaleImageView poster, plus a play button
 * and a sound toggle that InsetsLayoutListener keeps positioned. onResume calls loadVideo, which
 * creates an ExoPlayer for motion.mp4 in the live folder. PlayerStateListener and the pause and
 * destroy paths call resetPlayer, which releases the player and brings the poster and play button
 * back. The fields player, started, hasAudio and muted are shared with those listeners and drive
 * updateSoundButton.
 */
package app.media.preview

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Layout
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.diary.util.DiaryHelper
import app.notebook.filter.LayoutChangeHandler
import app.onboarding.TouchFeedbackListener
import app.util4.DiaryFileUtils
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.google.android.material.button.MaterialButton
import com.lp.diary.time.lock.R
import java.io.File
import kotlin.math.ceil

class VideoPreviewFragment : Fragment() {

    /**
     * Set in onCreateView; onPause and onDestroyView test poster's initialization before touching
     * any view.
     */
    lateinit var poster: SubsamplingScaleImageView
    lateinit var video: PlayerView
    lateinit var play: MaterialButton
    lateinit var sound: ImageButton
    /**
     * Non-null only between loadVideo and resetPlayer; PlayerStateListener compares against it to
     * ignore stale players.
     */
    @JvmField
    var player: ExoPlayer? = null
    @JvmField
    var started = false
    /**
     * Updated from track info by PlayerStateListener. It is false until tracks arrive, which keeps
     * the sound button hidden.
     */
    @JvmField
    var hasAudio = false
    /**
     * Forced back to true on resume, pause, destroy and interrupted playback, so each clip starts
     * silent.
     */
    @JvmField
    var muted = true
    /**
     * Passed with handleAudioFocus equal to !muted, so a muted clip does not request audio focus.
     */
    @JvmField
    val audioAttributes: AudioAttributes =
        AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build()

    /**
     * Converts dp to pixels and truncates; at density 2.75, dp(24) gives 66.
     */
    fun dp(value: Int): Int {
        return (value * resources.displayMetrics.density).toInt()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        // FrameLayout draws children in add order: the video sits at the back, the poster over it,
        // and the buttons on top.
        val layout = FrameLayout(requireContext())
        video = PlayerView(requireContext()).apply {
            useController = false
        }
        layout.addView(video, FrameLayout.LayoutParams(-1, -1))
        poster = SubsamplingScaleImageView(requireContext()).apply {
            orientation = -1
        }
        layout.addView(poster, FrameLayout.LayoutParams(-1, -1))
        // The path argument is required, and a missing value throws here.
        val path = requireArguments().getString("path")!!
        val currentFile = File(path)
        poster.setImage(ImageSource.uri(DiaryHelper.resolveStillFile(currentFile).absolutePath))
        play = MaterialButton(requireContext()).apply {
            // Starts hidden; resetPlayer shows it when no clip is playing.
            visibility = View.INVISIBLE
            text = getString(R.string.live_photo_play)
            contentDescription = getString(R.string.live_photo_play_description)
            isAllCaps = false
            isSingleLine = true
            ellipsize = TextUtils.TruncateAt.END
            textSize = 12f
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            setIconResource(R.drawable.ic_play_20)
            iconSize = dp(24)
            iconPadding = dp(3)
            iconGravity = MaterialButton.ICON_GRAVITY_START
            gravity = Gravity.CENTER
            insetTop = dp(4)
            insetBottom = dp(4)
            setPadding(dp(16), dp(12), dp(21), dp(12))
            cornerRadius = dp(20)
            iconTint = ColorStateList.valueOf(-14079703)
            setTextColor(ColorStateList.valueOf(-14079703))
            backgroundTintList = ColorStateList.valueOf(-855638017)
            elevation = 0f
            stateListAnimator = null
            // The play and sound buttons share PlayerClickListener and are told apart by the
            // second argument, 0 or 1.
            setOnClickListener(PlayerClickListener(this@VideoPreviewFragment, 0))
        }
        // Measures the label with the button's own paint, taking the widest listed string, here
        // only one.
        val textWidth = listOf(R.string.live_photo_play)
            .maxOf { ceil(Layout.getDesiredWidth(getString(it), play.paint)).toInt() }
        // Adds icon, gap, side padding and dp(2) slack to the text width; at density 1, text 60 +
        // icon 24 + gap 3 + padding 16 + 21 + 2 gives 126.
        val buttonWidth = maxOf(
            play.minimumWidth,
            textWidth + play.iconSize + play.iconPadding + play.paddingLeft + play.paddingRight + dp(2)
        )
        // Height is at least 48 dp and tall enough for either a text line or the icon plus
        // vertical padding.
        val buttonHeight = maxOf(
            dp(48),
            play.lineHeight + play.paddingTop + play.paddingBottom,
            play.iconSize + play.paddingTop + play.paddingBottom
        )
        val buttonParams = FrameLayout.LayoutParams(buttonWidth, buttonHeight, Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM).apply {
            bottomMargin = dp(24)
        }
        layout.addView(play, buttonParams)
        sound = ImageButton(requireContext()).apply {
            id = R.id.live_photo_sound
            background = DiaryFileUtils.getDrawable(context, R.drawable.ripple_button)
            imageTintList = ColorStateList.valueOf(-14079703)
            setPadding(
                dp(14),
                dp(14),
                dp(14),
                dp(14)
            )
            setOnClickListener(PlayerClickListener(this@VideoPreviewFragment, 1))
        }
        val soundParams = FrameLayout.LayoutParams(dp(48), dp(48), Gravity.BOTTOM or Gravity.RIGHT).apply {
            rightMargin = dp(16)
            // Centres the sound button on the play button's height; InsetsLayoutListener
            // recomputes this value with insets added.
            bottomMargin = dp(24) + (buttonHeight - dp(48)) / 2
        }
        layout.addView(sound, soundParams)
        // Sets the sound icon and hides the button before any player or track info exists.
        updateSoundButton()
        ViewCompat.setOnApplyWindowInsetsListener(
            layout,
            InsetsLayoutListener(
                buttonParams,
                this,
                soundParams,
                buttonHeight,
                layout,
                buttonWidth
            )
        )
        layout.addOnLayoutChangeListener(
            LayoutChangeHandler(
                3,
                layout
            )
        )
        // Asks for an insets dispatch so InsetsLayoutListener places the buttons for this new
        // view.
        ViewCompat.requestApplyInsets(layout)
        poster.setOnLongClickListener(PlayerLongClickListener(this))
        poster.setOnTouchListener(TouchFeedbackListener(1, this))
        return layout
    }

    override fun onResume() {
        super.onResume()
        // Each resume starts muted before loadVideo tries to start the clip.
        muted = true
        updateSoundButton()
        loadVideo()
    }

    override fun onPause() {
        if (::poster.isInitialized) {
            // The poster check guards a pause that comes before the view was built.
            resetPlayer()
            started = false
            muted = true
            updateSoundButton()
            play.visibility = View.INVISIBLE
            // This second call is the one that hides the sound button, since it follows hiding
            // play.
            updateSoundButton()
        }
        super.onPause()
    }

    override fun onDestroyView() {
        if (::poster.isInitialized) {
            // Detaches the poster listeners that reference this fragment, releases the player,
            // then recycles the poster.
            poster.setOnLongClickListener(null)
            poster.setOnTouchListener(null)
            resetPlayer()
            started = false
            muted = true
            updateSoundButton()
            poster.recycle()
        }
        super.onDestroyView()
    }

    fun loadVideo() {
        // Skips unless resumed and showing a view with no player yet, so repeated calls never
        // stack players.
        if (!isResumed || view == null || player != null) {
            return
        }
        val path = requireArguments().getString("path")!!
        var currentFile = File(path)
        // The motion clip lives in the live photo's folder
        val liveFolder = if (currentFile.name.matches("Live_(0|[1-9][0-9]*)".toRegex())) {
            currentFile
        } else if (currentFile.parentFile?.name?.let { DiaryHelper.isLiveFolderName(it) } == true) {
            currentFile.parentFile
        } else {
            null
        }
        // With no live folder or no motion.mp4, the still stays up and resetPlayer shows the play
        // button.
        if (liveFolder == null) {
            resetPlayer()
            return
        }
        val motion = File(liveFolder, "motion.mp4")
        if (!motion.isFile) {
            resetPlayer()
            return
        }
        // Play is hidden while the clip runs, and updateSoundButton then hides sound as well.
        play.visibility = View.INVISIBLE
        updateSoundButton()
        player = ExoPlayer.Builder(requireContext())
            .build().apply {
                // Volume and audio focus follow muted at creation, so a muted start plays at
                // volume 0.
                setVolume(if (muted) 0f else 1f)
                setAudioAttributes(audioAttributes, !muted)
                // Pauses on noisy output, which PlayerStateListener turns into a reset.
                setHandleAudioBecomingNoisy(true)
                video.player = this
                // The listener keeps this instance for its identity check against the player
                // field.
                addListener(PlayerStateListener(this@VideoPreviewFragment, this))
                setMediaItem(MediaItem.fromUri(Uri.fromFile(motion)))
                prepare()
                play()
            }
    }

    /**
     * Returns to the still state: the poster becomes opaque, and the play button gets its default
     * label and is unselected. The player is detached from the view and the field is cleared
     * before release, so later identity checks already fail for the released instance.
     */
    fun resetPlayer() {
        poster.alpha = 1f
        play.visibility = View.VISIBLE
        play.setText(R.string.live_photo_play)
        play.contentDescription = getString(R.string.live_photo_play_description)
        play.isSelected = false
        video.player = null
        player?.also {
            player = null
            it.release()
        }
        updateSoundButton()
    }

    fun updateSoundButton() {
        // 0 and 4 are VISIBLE and INVISIBLE, so sound shows only when the clip has audio and the
        // play button is showing.
        sound.visibility = if (hasAudio && play.visibility == 0) 0 else 4
        sound.setImageResource(if (muted) R.drawable.ic_volume_mute else R.drawable.ic_volume)
        // Icon, description and selected state all follow muted.
        sound.contentDescription =
            getString(if (muted) R.string.live_photo_unmute else R.string.live_photo_mute)
        sound.isSelected = !muted
    }

}
