/*
 * A video block in the rich editor, shown as a thumbnail with cover and remove views. Construction
 * inflates the item layout and builds its binding. bind stores the InfoGetter, wires debounced
 * clicks and applies compact mode. setupVideo stores the file name on the thumbnail view and loads
 * the thumbnail file. The InfoGetter supplies the thumbnail and video files, margins and maximum
 * size, so it must be set before setupVideo or nothing loads. On the main thread Glide loads the
 * file asynchronously. Off it, a display size is computed, layout params are set and a bitmap is
 * fetched synchronously.
 */
package com.ns.yc.yccustomtextlib.edit.feature.video

import android.content.Context
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import app.common.util.AppContextProvider
import app.common.util.computeFileDigest
import app.common.util.ColorResolver
import appinfo.AppInfoUtil
import com.ns.yc.yccustomtextlib.databinding.RichVideoLayoutItemBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.ns.yc.yccustomtextlib.R
import com.ns.yc.yccustomtextlib.edit.feature.image.RichImageView
import com.ns.yc.yccustomtextlib.edit.feature.text.LPEditText
import contextutil.findActivity
import image.transform.CenterCropRoundedCorners
import app.display.ImageFileUtils
import java.io.File
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import line.LineRange
import app.diary.util2.DiaryUtils
import app.imageutils.MediaUtils.getMediaDurationMs
import richeditor.view.InfoGetter
import richeditor.item.RichItem
import app.util5.AppUtils.Companion.dpToPx
import app.util5.AppUtils.Companion.setGone as gone
import app.util5.AppUtils.Companion.setDebouncedClickListener
import app.util5.AppUtils.Companion.setVisibleOrGone as visibleOrGone
import app.wrapper.TaggedWrapper

class RichVideoLayoutView(
    context: Context,
) : ConstraintLayout(context),
    RichItem {
    internal var binding: RichVideoLayoutItemBinding? = null
    var infoGetter: InfoGetter? = null
        set(value) {
            field = value
        }
    private var compact: Boolean = false
    /**
     * Read once in init from the horizontal editor margins; clampSize subtracts both values from
     * the width.
     */
    private val padding: Pair<Int, Int>?


    init {
        val inflate =
            LayoutInflater.from(context).inflate(R.layout.rich_video_layout_item, this, false)
        addView(inflate)
        val ivRemove = ViewBindings.findChildViewById<ImageView>(inflate, R.id.ivRemove)
        val ivVideoCove = ViewBindings.findChildViewById<ImageView>(inflate, R.id.ivVideoCove)
        val ivVideo = ViewBindings.findChildViewById<RichImageView>(inflate, R.id.ivVideo)
        if (ivRemove == null || ivVideoCove == null || ivVideo == null) {
            // Picks the first missing ID in the order ivRemove, ivVideoCove, ivVideo for the error
            // message.
            val id =
                (if (ivRemove == null) {
                    R.id.ivRemove
                } else {
                    if (ivVideoCove == null) {
                        R.id.ivVideoCove
                    } else {
                        R.id.ivVideo
                    }
                })
            throw NullPointerException(
                "Missing required view with ID: " +
                    inflate.resources.getResourceName(id),
            )
        }
        val layout = inflate as ConstraintLayout
        binding = RichVideoLayoutItemBinding(layout, ivRemove, layout, ivVideoCove, ivVideo)
        padding = com.ns.yc.yccustomtextlib.edit.EditorInsets.horizontalMargins(context)
    }

    override fun setEditable(editable: Boolean) {
        binding?.let {
            it.cover?.visibleOrGone(editable)
        }
    }

    override fun getStr(): String? {
        val itemView = binding?.ivVideo
        return itemView?.getStr()
    }

    /**
     * String.format writes a null name as the text "null".
     */
    override fun getHtml(): String {
        val itemView = binding?.ivVideo
        val name = itemView?.name
        return String.format(
            "<video controls=\"controls\">\n" +
                "  <source src=\"%s\"/>\n" +
                "</video>",
            name,
        )
    }

    override fun getLineRangeList(): MutableList<LineRange> {
        val lineRanges = mutableListOf<LineRange>()
        // Example: height 300 with top margin 10 and bottom margin 20 gives one range of 330.
        // Margins count as 0 when the layout params are not MarginLayoutParams.
        lineRanges.add(LineRange(height + ((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) +
            ((layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0), "RichVideoLayoutView", ""))
        val content = "RichVideoLayoutView height = $height" +
            " marginTop = ${(layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0}" +
            " marginBottom = ${(layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0}"
        Log.i("BaseRichItem", "${Thread.currentThread().name}:$content")
        return lineRanges
    }

    /**
     * Stores the getter and compact flag that setupVideo reads. Sets a 10dp bottom margin on the
     * cover and copies this view's tag onto it. Both listeners debounce clicks at 500 ms: the
     * cover calls dispatch and the thumbnail calls play. In compact mode the cover and remove
     * button are hidden after the listeners are set.
     */
    fun bind(
        curItem: TaggedWrapper,
        richContentInfoGetter: InfoGetter,
        compact: Boolean,
    ) {
        this.infoGetter = richContentInfoGetter
        this.compact = compact
        binding?.cover?.let {
            (it.layoutParams as? ConstraintLayout.LayoutParams)?.bottomMargin = 10.dpToPx()
        }
        binding?.apply {
            cover.tag = this@RichVideoLayoutView.tag
            cover.setDebouncedClickListener(500L) {
                dispatch(this@RichVideoLayoutView, curItem, richContentInfoGetter)
            }
            ivVideo.setDebouncedClickListener(500L) {
                play(richContentInfoGetter)
            }
        }
        if (compact) {
            binding?.cover?.gone()
            binding?.removeButton?.gone()
        }
    }

    /**
     * The block contains no text fields, so it reports no editors.
     */
    override fun getEditorRanges(isRangeEnd: Boolean): List<LPEditText> = emptyList()

    /**
     * Null unless both a name and infoGetter are set.
     */
    private val videoThumbPath: String?
        get() = binding?.ivVideo?.name?.let { name -> infoGetter?.getThumbFile(name)?.absolutePath }

    /**
     * Resolved under the getter's videoDir, and null when that file does not exist.
     */
    val videoPath: String?
        get() = binding?.ivVideo?.name?.let { name -> infoGetter?.let { getter -> File(getter.videoDir, name).takeIf { it.exists() }?.absolutePath } }

    /**
     * Set to the EXIF-derived width and height each time the off-main-thread path runs.
     */
    private var lastSize: Pair<Int, Int>? = null


    companion object {
        const val DEFAULT_STYLE = 0
    }

    fun setupVideo(
        videoNameWithExtension: String,
    ) {
        // 确保name包含文件扩展名.
        val videoThumbView = findViewById<RichImageView>(R.id.ivVideo)

        videoThumbView.name = videoNameWithExtension

        val layoutContainer = findViewById<ConstraintLayout>(R.id.mediaContainer)
        videoThumbPath?.let { path ->
            val initSize = ImageFileUtils.getImageSize(path)

            // On the main thread, the request is posted to the container and sized to the file's
            // raw dimensions. Other threads take the blocking path below.
            if (Looper.getMainLooper().thread == Thread.currentThread()) {
                val content = "setupImage isUiThread path = $path"
                Log.i("BaseRichItem", "${Thread.currentThread().name}:$content")
                layoutContainer.post {
                    Glide.with(videoThumbView)
                        .load(path)
                        .override(initSize.width, initSize.height)
                        .into(videoThumbView)
                }
            } else {
                DiaryUtils.logWarning("BaseRichItem", "setupImage !isUiThread path = $path")
                infoGetter?.let { richContentInfoGetter ->
                    val size = ImageFileUtils.getExifSize(initSize.width, initSize.height, path)
                    lastSize = Pair(size.width, size.height)
                    val ratio = size.width.toFloat() / size.height
                    val screenWidth = AppContextProvider.getAppContext().resources.displayMetrics.widthPixels
                    // Negative margins count as 0. Example: a 1080-pixel screen with margin 40
                    // gives maxWidth 1000. The Long math and coerceIn keep the result between 1
                    // and Int.MAX_VALUE.
                    val horizontalMargin = richContentInfoGetter.layoutConfig.horizontalMargin.run { if (this < 0) { 0 } else { this } }
                    val maxWidth = (screenWidth - horizontalMargin * 2L).coerceIn(1L, Int.MAX_VALUE.toLong()).toInt()
                    val screenHeight = AppContextProvider.getAppContext().resources.displayMetrics.heightPixels
                    // contentWidth is the getter's maximum width minus both margins, or minus no
                    // margins in compact mode. It falls back to maxWidth when getMaxSize returns
                    // null.
                    val contentWidth = richContentInfoGetter.getMaxSize()?.let {
                        (it.first - (if (compact) { 0 } else { richContentInfoGetter.layoutConfig.horizontalMargin }).run { if (this < 0) { 0 } else { this } } * 2L).coerceIn(1L, Int.MAX_VALUE.toLong()).toInt()
                    } ?: maxWidth

                    AppInfoUtil.logSize(contentWidth, contentWidth)

                    val displaySize: Pair<Int, Int>
                    val getter = infoGetter
                    if (getter != null) {
                        // The getter first adjusts the size to contentWidth, and then clampSize
                        // narrows the width by the insets.
                        var clamped = clampSize(
                            getter.adjustSize(Pair(size.width, size.height), contentWidth),
                            contentWidth
                        )
                        // 增加大图内存保护 (强制限制最大边长避免 OOM)
                        clamped = if (clamped.second > clamped.first) {
                            // Caps the shorter side so that width × height × 4 bytes stays within
                            // 20 MiB, and keeps the aspect ratio. Example: (1000, 8000) gives
                            // maxSide 20971520 / 32000 = 655, so the result is (655, 5240).
                            val maxSide = 20 * 1024 * 1024 / (clamped.second * 4)
                            if (clamped.first > maxSide) {
                                Pair(maxSide, (clamped.second / clamped.first.toFloat() * maxSide).toInt())
                            } else clamped
                        } else {
                            val maxSide = 20 * 1024 * 1024 / (clamped.first * 4)
                            if (clamped.second > maxSide) {
                                Pair((clamped.first.toFloat() / clamped.second * maxSide).toInt(), maxSide)
                            } else clamped
                        }
                        displaySize = clamped
                        (videoThumbView.layoutParams as ConstraintLayout.LayoutParams).width = displaySize.first
                        (videoThumbView.layoutParams as ConstraintLayout.LayoutParams).height = displaySize.second
                    } else {
                        // Landscape fills contentWidth, while portrait or square uses three
                        // quarters of it. Example: contentWidth 1000 and ratio 0.5 give (750,
                        // 1500) before clamping.
                        val initialSize = when {
                            ratio > 1f -> {
                                val width = contentWidth.toFloat()
                                Pair(width.toInt(), (width / ratio).toInt())
                            }

                            else -> {
                                val width = contentWidth.toFloat() * 3 / 4f
                                Pair(width.toInt(), (width / ratio).toInt())
                            }
                        }
                        displaySize = clampSize(initialSize, contentWidth)
                        (videoThumbView.layoutParams as ConstraintLayout.LayoutParams).width = displaySize.first
                        (videoThumbView.layoutParams as ConstraintLayout.LayoutParams).height = displaySize.second
                    }

                    // 内容宽度相对屏幕可用宽度的比例越大，圆角越大
                    val cornerRadius =
                        ((contentWidth.toFloat() / maxWidth - 1f) * 0.5f + 1f) * 10.dpToPx()
                    val activity = context.findActivity()
                    // Uses an activity that is not finishing, and otherwise the application
                    // context.
                    val glideContext = activity?.takeUnless { it.isFinishing } ?: context.applicationContext

                    // frame() takes microseconds, so the millisecond duration is multiplied by
                    // 1000 and the frame is requested at the reported duration.
                    val requestOptions: RequestOptions = RequestOptions()
                        .frame(getMediaDurationMs(path) * 1000L)
                        .transform(
                            CenterCropRoundedCorners(displaySize.first, cornerRadius, displaySize.second),
                        )
                    val futureTarget = Glide.with(glideContext)
                        .asBitmap()
                        .load(path)
                        .apply(requestOptions)
                        .signature(ObjectKey(File(path).computeFileDigest()))
                        .submit()
                    // get() blocks until the bitmap is decoded, which is why this runs only on the
                    // non-main-thread branch.
                    videoThumbView.setImageBitmap(futureTarget.get())

                    DiaryUtils.logWarning(
                        "BaseRichItem",
                        "setupImage !isUiThread path = $path end",
                    )
                }
            }
        }
    }

    /**
     * Adjusts only sizes whose width is within 1px of maxSize. It subtracts the two insets from
     * the width and scales the height to match. Each rejected case returns the input unchanged.
     */
    fun clampSize(
        size: Pair<Int, Int>,
        maxSize: Int,
    ): Pair<Int, Int> {
        /* ---------- 1. 安全边界 ---------- */
        if (maxSize <= 0 ||
            size.first <= 0 ||
            size.second <= 0 ||
            abs(size.first - maxSize) > 1
        ) {
            return size
        }

        val (l, t) = padding ?: return size // 可能为 0
        // Each inset must lie in 0..min(10dp, maxSize / 10). Example: with 10dp = 30px and maxSize
        // 1000, the limit is 30.
        val maxPadding = min(10.dpToPx(), maxSize / 10)
        if (l !in 0..maxPadding || t !in 0..maxPadding) return size

        val paddingSum = l + t
        if (paddingSum <= 0 || paddingSum >= maxSize) return size

        /* ---------- 4. 固定宽度 + 等比高度 ---------- */
        val targetWidth = maxSize - paddingSum
        val scaledHeight = size.second.toDouble() * targetWidth / size.first.toDouble()
        // Rejects non-finite or oversized heights before roundToInt, which would throw on NaN.
        if (scaledHeight.isInfinite() || scaledHeight.isNaN() || scaledHeight <= 0 || scaledHeight > Int.MAX_VALUE) {
            return size
        }

        val height = scaledHeight.roundToInt()
        if (height > 0) return Pair(targetWidth, height)

        /* ---------- 6. 兜底 ---------- */
        return size
    }
}
