/*
 * Plays one video file named in the launching intent and lets the user close the screen or share
 * that file. onCreate reads the PATH, BG_COLOR and THEME_COLOR extras, colors the root, header and
 * footer, builds an ExoPlayer, attaches it to the PlayerView and starts playback. The player is
 * held only by the PlayerView, so onDestroy reads it back from there to release it, and onPause
 * and onResume pass the lifecycle on to a GL-backed video surface when one is in use. The header
 * click finishes the activity and the footer click shares the same path. A companion helper copies
 * a file into the device's Movies collection.
 */
package com.ns.yc.yccustomtextlib.edit.feature.video

import android.content.ContentValues
import android.content.Context
import android.content.pm.ActivityInfo
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import base.ViewBindingActivity
import androidx.viewbinding.ViewBinding
import com.dylanc.longan.topActivity
import com.google.android.gms.internal.measurement.D1_2
import com.ns.yc.yccustomtextlib.R
import app.common.util.AppContextProvider
import app.common.util.ColorResolver
import com.blankj.utilcode.util.BarUtils
import databinding.VideoPreviewBinding
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import app.media.PlayerListener
import app.imageutils.MediaUtils
import china.user.TypedHolder
import app.util5.AppUtils.Companion.setDebouncedClickListener

class VideoPreviewActivity : ViewBindingActivity<VideoPreviewBinding>() {

    companion object {
        /**
         * Used both as the end-of-stream bound in the copy loop and as the player's repeat mode,
         * where 0 is Player.REPEAT_MODE_OFF.
         */
        const val ZERO_VALUE: Int = 0

        /**
         * Inserts a new row into the external video collection and streams the file's bytes into
         * it. TITLE comes from the file's own name while DISPLAY_NAME uses fileName, so the two
         * can differ, and RELATIVE_PATH places the row under Movies.
         */
        @JvmStatic
        fun copyVideoToMediaStore(
            activity: VideoPreviewActivity,
            filePath: String,
            fileName: String,
            fileType: String,
            context: Context
        ) {
            try {
                val fileToCopy = File(filePath)
                // A missing source only logs and returns, so no row is inserted in that case.
                if (!fileToCopy.exists()) {
                    Log.d("FileHandler", "File doesn't exist: $filePath")
                    return
                }

                val displayName = fileToCopy.name
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.TITLE, displayName)
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                values.put(MediaStore.MediaColumns.MIME_TYPE, fileType)
                values.put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_MOVIES
                )

                // insert returns null when the provider does not create the row, which leads to
                // the log in the else branch.
                val uri = context.contentResolver.insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values
                )

                if (uri != null) {
                    val outputStream = context.contentResolver.openOutputStream(uri)

                    // use closes the output stream even if a read or write throws, and the nested
                    // use does the same for the input file.
                    outputStream.use {
                        FileInputStream(fileToCopy).use { fileInputStream ->
                            val buffer = ByteArray(4096)
                            var bytesRead: Int
                            // read returns -1 at end of file, so the loop stops once no positive
                            // count comes back. Each chunk writes exactly bytesRead bytes, so a
                            // final short read of 1000 bytes writes only those 1000.
                            while ((fileInputStream.read(buffer).also { bytesRead = it }) > ZERO_VALUE) {
                                outputStream?.write(buffer, ZERO_VALUE, bytesRead)
                            }
                        }
                    }
                } else {
                    Log.d("FileHandler", "Failed to insert video into media store.")
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Inflates the preview layout without a parent and looks up its required children in order. id
     * is advanced before each lookup, so on the first null it holds the id that failed, and the
     * code after the nested checks names that id. The root is cast to ConstraintLayout and passed
     * as both the first and the last constructor argument.
     */
    override fun createBinding(): ViewBinding {
        val view = layoutInflater.inflate(2131558457, null, false)
        // Every required child must be present, otherwise the missing id is reported
        var id = 2131362011
        if (D1_2.n<ImageView>(2131362011, view) != null) {
            id = 2131362012
            val headerView = D1_2.n<View>(2131362012, view)
            if (headerView != null) {
                id = 2131362025
                if (D1_2.n<ImageView>(2131362025, view) != null) {
                    id = 2131362026
                    val footerView = D1_2.n<View>(2131362026, view)
                    if (footerView != null) {
                        id = 2131363231
                        val playerView = D1_2.n<PlayerView>(2131363231, view)
                        if (playerView != null) {
                            val layout = view as ConstraintLayout
                            return VideoPreviewBinding(layout, headerView, footerView, playerView, layout)
                        }
                    }
                }
            }
        }
        // getResourceName turns the failing numeric id into a readable resource name for the
        // exception message.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Builds a content URI from the FileProvider whose authority is this app's package name, so
     * the receiving app can read the file. getUriForFile throws IllegalArgumentException when the
     * path is outside the provider's configured roots.
     */
    fun shareVideo(path: String) {
        val uri: Uri = FileProvider.getUriForFile(this, getPackageName(), File(path))!!

        // 根据URI获取MIME类型
        val mimeType: String = AppContextProvider.getApplication()
            .getContentResolver()
            .getType(uri) ?: ""

        // Passing a null chooser title leaves the system chooser with its default heading.
        val builder = ShareCompat.IntentBuilder(topActivity)
        builder.setType(mimeType)
        builder.setStream(uri)
        builder.setChooserTitle(null as CharSequence?)
        builder.startChooser()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Color 0 is fully transparent, and light mode draws dark status bar icons.
        BarUtils.setStatusBarColor(this, 0)
        BarUtils.setStatusBarLightMode(this, true)

        // Without a PATH extra no player is created and the footer click does nothing, but the
        // header still closes the screen.
        val videoPath = intent.getStringExtra("PATH")
        // Each color extra falls back to a resource color when absent, and the header and footer
        // share THEME_COLOR.
        val bgColor = intent.getIntExtra("BG_COLOR", ColorResolver.getColor(R.color.white))
        binding.rootLayout.setBackgroundColor(bgColor)
        val themeColor = intent.getIntExtra("THEME_COLOR", ColorResolver.getColor(R.color.theme_color))
        binding.headerView.setBackgroundColor(themeColor)
        binding.footerView.setBackgroundColor(themeColor)

        if (videoPath != null) {
            // Initialize player
            val exoPlayer: ExoPlayer = ExoPlayer.Builder(this)
                .build()
            binding.playerView.setPlayer(exoPlayer)

            // Read the video dimensions to decide the orientation
            val dimensions = MediaUtils.getVideoDimensions(videoPath)

            // FIT scales the video to fit inside the view while keeping its aspect ratio, leaving
            // white space where the shapes differ.
            binding.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
            binding.playerView.setBackgroundColor(ColorResolver.getColor(R.color.white))

            // Set media item and prepare player
            val player: Player? = binding.playerView.getPlayer()
            // The player read from the view is the ExoPlayer attached just above, which the casts
            // below rely on.
            if (player != null) {
                // 解析视频路径，支持content://和file://协议
                var videoUri: Uri
                try {
                    val videoFile = File(videoPath)
                    // 检查文件是否存在且可读
                    if (videoFile.exists() && videoFile.canRead()) {
                        videoUri = Uri.fromFile(videoFile)
                        Log.d("VideoPreviewActivity", "Video file exists and readable. Size: ${videoFile.length()} bytes, path: $videoPath")
                    } else {
                        Log.w("VideoPreviewActivity", "Video file check failed. exists: ${videoFile.exists()}, canRead: ${videoFile.canRead()}, path: $videoPath")
                        videoUri = videoPath.toUri()
                    }
                } catch (e: Exception) {
                    // Any exception from the file checks, for example a SecurityException, also
                    // falls back to parsing the string as a URI.
                    Log.e("VideoPreviewActivity", "Failed to parse video path: $videoPath", e)
                    // 如果解析失败，尝试作为URI处理
                    videoUri = videoPath.toUri()
                }
                
                Log.d("VideoPreviewActivity", "Loading video from URI: $videoUri, original path: $videoPath")
                val mediaItem: MediaItem = MediaItem.fromUri(videoUri)
                (player as ExoPlayer).setMediaItem(mediaItem)
                if (dimensions != null) {
                    // Landscape is forced only when the first dimension exceeds the second, e.g.
                    // (1920, 1080). Equal or taller pairs leave the orientation unchanged.
                    if (dimensions.first > dimensions.second) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    }
                }
                (player as ExoPlayer).addListener(PlayerListener(player, 1, this))
                // Playback stops at the end instead of looping. prepare followed by playWhenReady
                // starts playback as soon as buffering allows, and play sets the same flag.
                player.repeatMode = ZERO_VALUE
                player.prepare()
                player.playWhenReady = true
                player.play()
            }
        }

        // The 500 ms debounce drops repeated taps, so finish or the share chooser runs once per
        // burst.
        binding.headerView.setDebouncedClickListener(500L) {
            finish()
        }

        binding.footerView.setDebouncedClickListener(500L) {
            videoPath?.let { shareVideo(it) }
        }
    }

    override fun onDestroy() {
        // This is null when no PATH was given, because no player was ever attached.
        val player: Player? = binding.playerView.getPlayer()
        if (player != null) {
            (player as ExoPlayer).release()
        }
        binding.playerView.setPlayer(null)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // The surface is a GLSurfaceView only when the PlayerView uses a GL surface type, and such
        // a view needs onPause and onResume to stop and restart its render thread. For other
        // surface types both calls are skipped.
        val surfaceView: View? = binding.playerView.videoSurfaceView
        if (surfaceView is GLSurfaceView) {
            surfaceView.onPause()
        }
    }

    override fun onResume() {
        super.onResume()

        val surfaceView: View? = binding.playerView.videoSurfaceView
        if (surfaceView is GLSurfaceView) {
            surfaceView.onResume()
        }
    }
}
