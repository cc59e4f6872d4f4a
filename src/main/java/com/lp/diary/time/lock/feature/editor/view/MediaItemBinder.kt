/*
 * Binds one row of the editor's media strip. The model picks either an "add" tile that opens the
 * picker, or a media tile with a thumbnail, a remove icon, a play icon for videos and a badge for
 * live photos. Glide loads thumbnails keyed by the item's uuid. Videos use a stored screenshot
 * when one exists and a decoded frame otherwise. Tapping a tile opens a preview screen, and
 * removal edits the owner's view model list, then rebinds the whole strip through setImageList.
 */
package com.lp.diary.time.lock.feature.editor.view

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.diary.sync.LocalFileHelper
import app.imageutils.MediaUtils
import app.diary.util.DiaryHelper as StillImageFiles
import app.media.list.MediaListItem
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.drake.brv.BindingAdapter
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.editor.data.MediaType
import java.io.File

class MediaItemBinder(
    private val showReorderHandle: Boolean,
    private val recyclerView: RecyclerView,
    private val ownerActivity: MetaLayoutView,
) : (BindingAdapter.BindingViewHolder) -> Unit {
    override fun invoke(holder: BindingAdapter.BindingViewHolder) {
        val itemView = holder.itemView
        val addImageCardView: CardView = itemView.findViewById(R.id.add_image_card_view)
        val overlay: View = itemView.findViewById(R.id.iv_selection_overlay) // 选中遮罩
        val playIcon: View? = itemView.findViewById(R.id.ivPlayIcon)

        // Uses the transition manager's theme when it is a ThemeColors and the theme manager's
        // current one otherwise; the add icon tint repeats the same choice.
        val theme =
            ThemeTransitionManager.getInstance().getCurrentTheme() as? ThemeColors
                ?: ThemeManager.getCurrentTheme()
        val defaultColor = theme.getSecondaryListColor(7)
        // 背景色改为 80% 不透明
        val alpha = (255 * 0.8f).toInt()
        // Keeps the RGB bits of the list color and replaces its alpha byte with 204 (255 × 0.8,
        // truncated), so 0xFF336699 becomes 0xCC336699.
        val bgColorWithAlpha = (defaultColor and 0x00FFFFFF) or (alpha shl 24)

        val icon: ImageView = itemView.findViewById(R.id.add_icon)
        val item = holder.getModel<MediaListItem>()
        val type: MediaType = item.type

        // The play icon and the live badge are optional views, toggled only when the row layout
        // has them.
        if (playIcon != null) {
            AppUtils.setVisibleOrGone(playIcon, type == MediaType.VIDEO)
        }

        val livePhotoBadge: ImageView? = itemView.findViewById(R.id.ivLivePhotoBadge)

        val isAddItem: Boolean = item.isAddItem

        if (livePhotoBadge != null) {
            // The whole name must match, so "Live_0" and "Live_12" show the badge while "Live_01"
            // or "Live_12.jpg" do not; add tiles never show it.
            val isLive = !isAddItem && Regex("Live_(0|[1-9][0-9]*)").matches(item.name)
            AppUtils.setVisibleOrGone(livePhotoBadge, isLive)
        }

        if (isAddItem) {
            AppUtils.setVisible(addImageCardView)
            AppUtils.setGone(overlay)

            addImageCardView.setCardBackgroundColor(bgColorWithAlpha)

            val currentTheme = ThemeTransitionManager.getInstance()
                .getCurrentTheme() as? ThemeColors
                ?: ThemeManager.getCurrentTheme()

            AppUtils.setImageTint(icon, currentTheme.getBaseColor())
            // Clicks within 500 ms are debounced; the handler with kind 1 launches the image and
            // video picker through the layout's listener host, when one is set.
            AppUtils.setDebouncedClickListener(
                addImageCardView,
                500L,
                MetaLayoutClickHandler(ownerActivity, 1)
            )
        } else {
            AppUtils.setGone(addImageCardView)
            AppUtils.setVisible(overlay)

            val removeIcon: ImageView = itemView.findViewById(R.id.ivRemoveMedia)
            // Removes every entry of this media from the editor's list, then redraws the row.
            AppUtils.setDefaultDebouncedClick(removeIcon) { _: Any? ->
                val viewModel = ownerActivity.viewModel
                // With no view model attached, the tap does nothing.
                if (viewModel != null) {
                    viewModel.attachedFiles.removeAll { it.uuid == item.uuid }
                    ownerActivity.setImageList(viewModel.attachedFiles)
                }
            }
            // 仅在编辑模式下显示删除图标
            AppUtils.setVisibleOrGone(removeIcon, showReorderHandle)

            // uuid and path are read once here and captured by the load and click code below, so
            // they reflect the model at bind time.
            val thumbView: ImageView = itemView.findViewById(R.id.media_thumb)
            val uuid = item.uuid
            val path = item.path

            // Only IMG and VIDEO items request a thumbnail; any other type leaves thumbView as it
            // is.
            if (type == MediaType.IMG) {
                // The Glide signature adds the uuid to the cache key, so two items sharing a path
                // still cache separately; image items load the file returned by resolveStillFile
                // rather than the raw path.
                Glide.with(recyclerView).load(StillImageFiles.resolveStillFile(File(path)))
                    .centerCrop().signature(ObjectKey(uuid)).into(thumbView)
            } else if (type == MediaType.VIDEO) {
                // Video thumbnails prefer an existing screenshot file; a null screenshot and a
                // screenshot file missing on disk both fall through to the same frame request
                // built from the video path.
                val screenshotFile = LocalFileHelper.findScreenshotFile(path)
                if (screenshotFile != null) {
                    if (screenshotFile.exists()) {
                        Glide.with(ownerActivity).load(screenshotFile.absolutePath)
                            .centerCrop().signature(ObjectKey(uuid)).into(thumbView)
                    } else {
                        // With no screenshot file present, Glide decodes a frame from the video
                        // itself at the given time, with the CenterCrop transform applied.
                        val options = RequestOptions().frame(
                            MediaUtils.getMediaDurationMs(
                                path
                            )
                        )
                        val requestOptions = options.transform(
                            CenterCrop()
                        )
                        Glide.with(ownerActivity).load(path).apply(
                            requestOptions
                        ).signature(ObjectKey(uuid)).into(thumbView)
                    }
                } else {
                    val options = RequestOptions().frame(MediaUtils.getMediaDurationMs(path))
                    val requestOptions = options.transform(CenterCrop())
                    Glide.with(ownerActivity).load(path).apply(requestOptions)
                        .signature(ObjectKey(uuid)).into(thumbView)
                }
            }

            // Opens the media full screen: the image or the video preview, which read "PATH".
            AppUtils.setDefaultDebouncedClick(
                thumbView
            ) { _: Any? ->
                val context = ownerActivity.context
                // Every type other than VIDEO opens the image preview.
                val screen: Class<*> = if (type == MediaType.VIDEO) {
                    com.ns.yc.yccustomtextlib.edit.feature.video.VideoPreviewActivity::class.java
                } else {
                    com.ns.yc.yccustomtextlib.edit.feature.image.ImagePreviewActivity::class.java
                }
                // The preview receives item.path as it is, not the resolved still file used for
                // the image thumbnail.
                context.startActivity(android.content.Intent(context, screen).putExtra("PATH", path))
            }
        }
    }
}
