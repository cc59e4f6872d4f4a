/*
 * Shows preview items full screen in a swipeable pager and offers edit, save and share actions for
 * the current page. The item list is handed over once through AppUtils.sharedList, then kept in
 * the view model so it survives recreation. PreviewPagerAdapter builds one fragment per page, and
 * the nested image and video fragments read their item from their arguments. Save and share run on
 * IO in a MainScope, then switch back to the main thread to show a toast or start sharing.
 * onDestroy cancels that scope.
 */
package com.lp.diary.time.lock.feature.preview

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.viewpager2.widget.ViewPager2
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.dialog.DialogAction
import app.diary.util2.DiaryUtils
import app.ui.insets.InsetsPaddingListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.notebook.ui.EmptyClickListener
import app.util4.AppUtils
import java.io.File

class MediaPreviewActivity : FragmentActivity() {
    /**
     * The view model outlives configuration changes, so the items are still there after the static
     * holder has been cleared.
     */
    private val viewModel: PreviewViewModel by viewModels()

    private lateinit var viewPager: ViewPager2
    private var items = ArrayList<PreviewItem>()
    /**
     * Blocks a second live-photo save while one is running. It is set on the main thread and
     * cleared there when the save ends.
     */
    var isLiveLoading = false
    /**
     * This scope is not tied to the lifecycle by itself. It ends only through the cancel call in
     * onDestroy.
     */
    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The navigation bar's detector lambda always reports dark mode, so the dark style is used
        // with a black colour.
        enableEdgeToEdge(
            SystemBarStyle.dark(Color.TRANSPARENT),
            SystemBarStyle.auto(Color.BLACK, Color.BLACK) { true },
        )
        setContentView(R.layout.app_photo_viewer_activity)

        viewPager = findViewById(R.id.preview_view_pager)
        val toolbar = findViewById<View>(R.id.toolbar)
        val btnBack = findViewById<View>(R.id.btn_back)
        val btnMore = findViewById<View>(R.id.btn_more)

        ViewCompat.setOnApplyWindowInsetsListener(toolbar, PreviewInsetsListener(9, toolbar))

        // The items are handed over once through a static holder and then kept in the view model.
        items = viewModel.items ?: ArrayList<PreviewItem>((AppUtils.sharedList as List<PreviewItem>?) ?: emptyList()).also {
            // Runs only when the view model has no items yet, which is the first creation. After
            // recreation the cached list is used and the already-cleared holder is not read. A
            // null holder gives an empty pager.
            AppUtils.sharedList = null
            viewModel.items = it
        }
        // After recreation the saved page wins over the launch extra. With neither present, the
        // pager starts at page 0.
        val startPos = savedInstanceState?.getInt("state_pos") ?: intent.getIntExtra("extra_pos", 0)
        viewPager.adapter = PreviewPagerAdapter(this, items)
        viewPager.setCurrentItem(startPos, false)

        btnBack.setOnClickListener { finish() }
        // getOrNull makes a tap on an empty pager do nothing.
        btnMore.setOnClickListener a@{ view ->
            val item = items.getOrNull(viewPager.currentItem) ?: return@a
            // A diaryId of -1, which is PreviewItem's default, means the item has no diary entry.
            val linkedToDiary = item.diaryId != -1

            AppDialogs.showActionSheet(
                activity = this,
                actions = buildList {
                    // The edit action is added only for linked items. That is also the only case
                    // where the save action sets startsSection.
                    if (linkedToDiary) {
                        add(
                            DialogAction(
                                label = getString(2131953431),
                                icon = R.drawable.app_ic_edit_24dp,
                            ) {
                                DiaryUtils.launchEditorWithRequest(this@MediaPreviewActivity, item.diaryId)
                            },
                        )
                    }

                    add(
                        DialogAction(
                            label = getString(R.string.app_settings_title_arrangement_mode),
                            icon = R.drawable.app_ic_download_24dp,
                            startsSection = linkedToDiary,
                        ) {
                            val file = File(item.path)
                            // The pattern matches "Live_" followed by a decimal number with no
                            // leading zero. "Live_0" and "Live_12" match, but "Live_012" and
                            // "Live_" do not.
                            val isLive = file.name.matches(Regex("Live_(0|[1-9][0-9]*)")) ||
                                (file.parentFile?.name?.matches(Regex("Live_(0|[1-9][0-9]*)")) == true)
                            // The live folder is the file itself when its own name matches,
                            // otherwise its parent.
                            val liveDir = when {
                                file.name.matches(Regex("Live_(0|[1-9][0-9]*)")) -> file
                                file.parentFile?.name?.matches(Regex("Live_(0|[1-9][0-9]*)")) == true -> file.parentFile
                                else -> null
                            }

                            if (isLive && liveDir != null) {
                                // A tap while a live save is running is ignored without any
                                // message.
                                if (!isLiveLoading) {
                                    isLiveLoading = true
                                    scope.launch(Dispatchers.IO) {
                                        val result = AppUtils.publishPreview(liveDir, this@MediaPreviewActivity)
                                        // The flag is cleared and the toast shown on the main
                                        // thread. Both save paths use the same success and failure
                                        // messages.
                                        withContext(Dispatchers.Main) {
                                            isLiveLoading = false
                                            Toast.makeText(
                                                this@MediaPreviewActivity,
                                                if (result) 2131952722 else 2131952720,
                                                Toast.LENGTH_LONG,
                                            ).show()
                                        }
                                    }
                                }
                            } else {
                                // Ordinary items have no in-progress flag, so each tap starts its
                                // own save.
                                scope.launch(Dispatchers.IO) {
                                    val result = AppUtils.publish(this@MediaPreviewActivity, item)
                                    withContext(Dispatchers.Main) {
                                        Toast.makeText(
                                            this@MediaPreviewActivity,
                                            if (result) 2131952722 else 2131952720,
                                            Toast.LENGTH_LONG,
                                        ).show()
                                    }
                                }
                            }
                        },
                    )

                    add(
                        DialogAction(
                            label = getString(R.string.app_settings_title_privacy),
                            icon = R.drawable.app_ic_share_24dp,
                        ) {
                            scope.launch(Dispatchers.IO) {
                                // The share URI is looked up off the main thread. If it is null,
                                // nothing is shown and nothing is shared.
                                val uri = AppUtils.getShareUri(this@MediaPreviewActivity, item.path)
                                withContext(Dispatchers.Main) {
                                    if (uri != null) {
                                        AppUtils.shareUris(this@MediaPreviewActivity, listOf(uri), AppUtils.getMimeType(item.path))
                                    }
                                }
                            }
                        },
                    )
                },
                view = view,
                width = 206,
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the main-thread steps of any pending save or share from running after
        // the activity is destroyed.
        scope.cancel()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the page under the key that onCreate reads back.
        outState.putInt("state_pos", viewPager.currentItem)
        super.onSaveInstanceState(outState)
    }

    /**
     * Shows one image from the "item" argument in a zoomable subsampling view. If the argument is
     * missing, the view stays blank.
     */
    class ImagePreviewFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return SubsamplingScaleImageView(requireContext()).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
            }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            val item = arguments?.getParcelable<PreviewItem>("item") ?: return
            val imageView = view as SubsamplingScaleImageView
            imageView.setImage(ImageSource.uri(item.path))
            // Rotates the image according to its EXIF orientation tag.
            imageView.orientation = SubsamplingScaleImageView.ORIENTATION_USE_EXIF
            imageView.setOnClickListener(EmptyClickListener(2))
        }
    }

    /**
     * Plays one local video. ViewPager2 resumes only the current page, so the player is built in
     * onResume and released in onPause, and only the visible page holds one. Returning to a page
     * starts the video again from the beginning.
     */
    class VideoPreviewFragment : Fragment() {
        private var player: ExoPlayer? = null
        private lateinit var playerView: PlayerView

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val view = PlayerView(requireContext()).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                setBackgroundColor(Color.BLACK)
            }

            val controlRoot = view.findViewById<View>(androidx.media3.ui.R.id.exo_controller)
            // The insets are applied to the controller view so the playback controls stay clear of
            // the system bars.
            ViewCompat.setOnApplyWindowInsetsListener(view, PreviewInsetsListener(1, controlRoot))
            playerView = view
            return view
        }

        override fun onResume() {
            super.onResume()
            // A resume without a pause in between keeps the existing player.
            if (player != null) {
                return
            }

            val item = arguments?.getParcelable<PreviewItem>("item") ?: return
            player = ExoPlayer.Builder(requireContext()).build()
            playerView.player = player
            // item.path is treated as a file path and turned into a file URI.
            player?.setMediaItem(MediaItem.fromUri(Uri.fromFile(File(item.path))))
            player?.prepare()
            player?.play()
        }

        override fun onPause() {
            super.onPause()
            player?.release()
            // Clearing the field lets the next onResume build a new player.
            player = null
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) = Unit
    }
}
