/*
 * Builds a black frame with a zoomable still view and a hidden player view stacked on top of it,
 * then fills them from the Live folder once the view exists. The player field is the shared state:
 * playMotion creates an ExoPlayer and shows the player view only when the field is null.
 * stopMotion releases the player, clears the field and hides the view again. stopMotion runs when
 * the finger lifts, when the clip ends and on pause, so every path back to the still goes through
 * it.
 */
package live

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import app.diary.util.DiaryHelper
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import java.io.File

/**
 * A live photo page of the media preview. The argument "path" is a Live_<n> folder or a file in
 * one; the folder holds the still named by its manifest.json and the clip motion.mp4. The still
 * is shown; pressing and holding plays the clip over it, and letting go shows the still again.
 */
class LivePhotoFragment : Fragment() {
    /**
     * Non-null only while a clip is playing.
     */
    private var player: ExoPlayer? = null
    private lateinit var stillView: SubsamplingScaleImageView
    private lateinit var playerView: PlayerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(requireContext())
        root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        root.setBackgroundColor(Color.BLACK)
        stillView = SubsamplingScaleImageView(requireContext())
        root.addView(stillView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        playerView = PlayerView(requireContext()).apply {
            useController = false
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            visibility = View.GONE
        }
        // Added after the still, so it draws over it while visible.
        root.addView(playerView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val path = arguments?.getString("path") ?: return
        // When neither the file nor its parent is a Live folder, the page stays black.
        val folder = liveFolder(File(path)) ?: return
        val still = DiaryHelper.resolveStillFile(folder)
        // Without a still the background stays black, but the clip can still play.
        if (still.isFile) {
            stillView.setImage(ImageSource.uri(Uri.fromFile(still)))
            stillView.orientation = SubsamplingScaleImageView.ORIENTATION_USE_EXIF
        }
        val motion = File(folder, "motion.mp4")
        // Without the clip no listeners are set, and the still behaves as a plain zoomable image.
        if (!motion.isFile) return
        stillView.setOnLongClickListener {
            playMotion(motion)
            true
        }
        stillView.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                stopMotion()
            }
            // Returning false lets the image view still receive every event, so its zoom and the
            // long-click detection keep working; this listener only watches for the lift.
            false
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the page mid-clip releases the player instead of playing on unseen.
        stopMotion()
    }

    private fun playMotion(motion: File) {
        // Repeated long presses while a clip plays do not build a second player.
        if (player != null) return
        val exo = ExoPlayer.Builder(requireContext()).build()
        player = exo
        playerView.player = exo
        playerView.visibility = View.VISIBLE
        exo.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // The still returns at the clip's end even while the finger is still down.
                if (playbackState == Player.STATE_ENDED) stopMotion()
            }
        })
        exo.setMediaItem(MediaItem.fromUri(Uri.fromFile(motion)))
        exo.prepare()
        exo.play()
    }

    private fun stopMotion() {
        val exo = player ?: return
        // Cleared before release, so a second call, such as the lift after the clip has ended,
        // returns at once.
        player = null
        playerView.player = null
        playerView.visibility = View.GONE
        exo.release()
    }

    /** The Live_<n> folder that [file] is or sits in, or null. */
    private fun liveFolder(file: File): File? = when {
        DiaryHelper.isLiveFolderName(file.name) && file.isDirectory -> file
        // Unlike the first case, the parent's directory status is not checked here.
        file.parentFile?.name?.let(DiaryHelper::isLiveFolderName) == true -> file.parentFile
        else -> null
    }
}
