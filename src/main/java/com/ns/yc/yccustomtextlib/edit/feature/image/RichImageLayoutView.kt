/*
 * Shows one picture inside the rich text editor as a ConstraintLayout row inflated from
 * item_edit_image, and acts as a RichItem by forwarding its styling calls to D1_2. Both
 * constructors run initViews, which caches the image view, the function container and the
 * horizontal insets. bind must then supply the InfoGetter, because getImagePath resolves the
 * picture only through the getter's folder and returns null without it. setupImage reads the
 * picture name stored on the RichImageView. On the main thread it posts a DispatchRunnable;
 * otherwise it sizes the picture from EXIF size, margins, container size, adjustImageSize, QClump
 * and a memory cap, then loads a rounded-corner bitmap synchronously with Glide.
 */
package com.ns.yc.yccustomtextlib.edit.feature.image

import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import android.text.Layout
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import appinfo.AppInfoUtil
import app.common.util.AppContextProvider
import app.common.util.computeFileDigest
import app.callbacks.DispatchRunnable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.google.android.gms.internal.measurement.D1_2
import com.ns.yc.yccustomtextlib.R
import com.ns.yc.yccustomtextlib.edit.EffectScope
import com.ns.yc.yccustomtextlib.edit.feature.text.LPEditText
import contextutil.getActivityOrNull
import app.diary.util.DiaryHelper
import richeditor.view.RichEditorHost
import app.display.ImageFileUtils
import richeditor.view.InfoGetter
import editor.RichEditorCallback
import richeditor.item.RichItem
import java.io.File
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import line.LineRange
import app.diary.util2.DiaryUtils
import image.transform.CenterCropRoundedCorners
import app.util5.AppUtils.Companion.dpToPx
import app.util5.AppUtils.Companion.setDebouncedClickListener
import app.util5.AppUtils.Companion.setVisibleOrGone

/**
 * 富文本中的图片条目视图
 */
class RichImageLayoutView : ConstraintLayout, RichItem {

    /**
     * Set by bind; supplies the picture folder, margins, container size and size adjustment used
     * by getImagePath and setupImage.
     */
    var infoGetter: InfoGetter? = null

    private var rootView: View? = null
    internal var imageView: RichImageView? = null
    private var container: View? = null

    /**
     * Last EXIF-corrected pixel size of the picture, written only on the background path of
     * setupImage.
     */
    internal var lastSize: Pair<Int, Int>? = null
    /**
     * Horizontal insets from EditorInsets, loaded in initViews; while this is null, QClump returns
     * every size unchanged.
     */
    private var insets: Pair<Int, Int>? = null

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
    }

    override fun applyColor(color: Int, scope: EffectScope) = D1_2.F(this, color, scope)

    override fun applyAlpha(alpha: Float, scope: EffectScope) = D1_2.G(this, alpha, scope)


    override fun applyAlignment(align: Layout.Alignment, scope: EffectScope) = D1_2.E(this, align, scope)

    override fun applyStyleMask(mask: Int, scope: EffectScope) = D1_2.H(this, mask, scope)


    override fun applyTextSize(sizeDp: Float, scope: EffectScope) = D1_2.I(this, sizeDp, scope)

    override fun clearStyle() = D1_2.i(this)

    /**
     * Shrinks a size that already spans the full width so the picture fits inside the insets,
     * keeping its aspect ratio; any case it cannot handle returns the input unchanged. Example:
     * maxWidthPx 1000, size (1000, 500) and insets (20, 20), with 10dp at least 20px. The total
     * inset is 40, so the new width is 960 and the height is 500 × 960 / 1000 = 480, giving (960,
     * 480).
     */
    fun QClump(size: Pair<Int, Int>, maxWidthPx: Int): Pair<Int, Int> {
        // Only widths within 1px of maxWidthPx are adjusted, so a width of 998 with a max of 1000
        // is left alone.
        if (maxWidthPx <= 0 || size.first <= 0 || size.second <= 0 ||
            abs(size.first - maxWidthPx) > 1 ||
            insets == null
        ) {
            return size
        }

        val (insetW, insetH) = insets ?: return size
        // Each inset must lie between 0 and the smaller of 10dp and a tenth of the max width;
        // otherwise the input size is kept.
        if (insetW !in 0..min(10.dpToPx(), maxWidthPx / 10) ||
            insetH !in 0..min(10.dpToPx(), maxWidthPx / 10)
        ) {
            return size
        }

        val totalInset = insetW + insetH

        if (totalInset <= 0 || totalInset >= maxWidthPx) {
            return size
        }

        val newWidth = maxWidthPx - totalInset
        val newHeight = size.second.toDouble() * newWidth / size.first.toDouble()

        // A height that is not finite, not positive or beyond Int range keeps the original size.
        if (newHeight.isInfinite() || newHeight.isNaN() ||
            newHeight <= 0 || newHeight > Int.MAX_VALUE
        ) {
            return size
        }

        val heightInt = newHeight.roundToInt()
        if (heightInt <= 0) {
            return size
        }

        return Pair(newWidth, heightInt)
    }

    /**
     * Called from both constructors. Inflating with this view as root attaches the layout's
     * children here, before the lookups run.
     */
    fun initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.item_edit_image, this)
        imageView = rootView?.findViewById(R.id.item_edit_image_pic_iv)
        container = rootView?.findViewById(R.id.item_edit_image_func_cl)
        insets = com.ns.yc.yccustomtextlib.edit.EditorInsets.horizontalMargins(context)
    }

    /**
     * Stores the getter for later path lookups and wires the debounced clicks. Every bind resets
     * the container's bottom margin to 10dp.
     */
    fun bind(callback: RichEditorCallback?, getter: InfoGetter?) {
        infoGetter = getter
        (container?.layoutParams as ConstraintLayout.LayoutParams).bottomMargin = 10.dpToPx()
        container?.run {
            setTag(this@RichImageLayoutView.tag)
            // With a null callback the host is null, and tapping the container then does nothing.
            val host = (callback as app.wrapper.TaggedWrapper?)?.target as RichEditorHost?
            this.setDebouncedClickListener(500) {
                //保存至最后的图片分块
                host?.saveToLastImageBlock(this@RichImageLayoutView, getter)
            }
        }
        imageView?.run {
            // Taps on the picture, debounced by 500 ms, go to ImageUtils.getPictureCurrentState
            // with this row and the getter.
            this.setDebouncedClickListener(500) {
                //查看图片
                ImageUtils.getPictureCurrentState(
                    this@RichImageLayoutView,
                    getter
                )
            }
        }
    }

    /**
     * Assigns the picture name, toggles the live badge, then sizes and loads the picture. Nothing
     * is loaded when the path cannot be resolved, for example before bind has set the getter.
     */
    fun setupImage(picName: String, isExportImage: Boolean, availableSize: Pair<Int, Int>?) {
        val richImageView = findViewById<RichImageView>(R.id.item_edit_image_pic_iv)
        richImageView.name = picName
        findViewById<ImageView>(R.id.item_edit_image_live_icon_iv).run {
            // The badge shows only when not exporting and the whole name is Live_ followed by an
            // integer without leading zeros: Live_12 shows it, while Live_012 and Live_3.jpg do
            // not.
            visibility = if (isExportImage || !Regex("Live_(0|[1-9][0-9]*)").matches(
                    picName
                )
            ) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        val contentLayout = findViewById<ConstraintLayout>(R.id.item_edit_image_pic_cl)
        val imagePath = getImagePath()
        if (imagePath != null) {
            val imageSize = ImageFileUtils.getImageSize(imagePath)
            val isUiThread =
                Looper.getMainLooper().thread == Thread.currentThread()
            // On the main thread, measuring and loading are handed to a DispatchRunnable, posted
            // on the content layout with the raw image size.
            if (isUiThread) {
                val msg = "setupImage isUiThread path = $imagePath"
                Log.i("BaseRichItem", "${Thread.currentThread().name}:$msg")
                contentLayout.post(
                    DispatchRunnable(
                        imagePath, imageSize, this, contentLayout, richImageView, 1
                    )
                )
            } else {
                DiaryUtils.logWarning("BaseRichItem", "setupImage !isUiThread path = $imagePath")
                // The background path runs only while a getter is set, and it does its sizing and
                // blocking load right here.
                infoGetter?.let {
                    val exifSize = ImageFileUtils.getExifSize(
                        imageSize.width,
                        imageSize.height,
                        imagePath
                    )

                    // 保存实际显示尺寸
                    lastSize = Pair(exifSize.width, exifSize.height)
                    // Aspect ratio of the EXIF-corrected size, used only by the fallback sizing
                    // below.
                    val imageRatio = exifSize.width.toFloat() / exifSize.height.toFloat()

                    val screenWidth = AppContextProvider.getApp().resources.displayMetrics.widthPixels
                    // Negative margins count as 0.
                    val margin: Int = it.getMargins().marginX.let {
                        if (it < 0) {
                            0
                        } else {
                            it
                        }
                    }
                    // Computed in Long so that twice a large margin cannot overflow, then clamped
                    // to at least 1. For example, screen width 1080 and margin 40 give 1000.
                    val baseWidth = (screenWidth - 2L * margin).coerceIn(1, Int.MAX_VALUE.toLong()).toInt()

                    // 计算最大高度
                    val screenHeight =
                        AppContextProvider.getApp().resources.displayMetrics.heightPixels
                    // An explicitly passed available size overrides the screen-based bounds.
                    var maxWidth = availableSize?.first ?: baseWidth
                    var maxHeight = availableSize?.second ?: screenHeight

                    // 容器尺寸优先，导出图片时不计入边距
                    it.getContainerSize()?.let { containerSize ->
                        val realMarginX = if (isExportImage) {
                            0
                        } else {
                            it.getMargins().marginX
                        }
                        // A known container size wins over both. Export mode drops the margin, so
                        // a 1200px container with margin 40 gives 1120 normally and 1200 when
                        // exporting.
                        maxWidth = (containerSize.first - 2L * realMarginX.coerceAtLeast(0))
                            .coerceIn(1, Int.MAX_VALUE.toLong()).toInt()
                        maxHeight = containerSize.second
                        val realMarginY = if (isExportImage) {
                            0
                        } else {
                            it.getMargins().marginY
                        }
                    }

                    AppInfoUtil.checkSize(maxWidth, maxHeight)

                    // 计算显示尺寸
                    val currentGetter = infoGetter
                    // With a getter, its adjustImageSize result is clamped by QClump and then
                    // capped for memory. The getter is re-read from the field, so the else branch
                    // runs only if it was cleared in the meantime.
                    val targetSize2 = if (currentGetter != null) {
                        var adjusted = QClump(
                            currentGetter.adjustImageSize(Pair(exifSize.width, exifSize.height), maxWidth),
                            maxWidth
                        )
                        // 限制位图内存不超过 20MB（每像素 4 字节）
                        if (adjusted.second > adjusted.first) {
                            // Portrait cap: (1000, 6000) gives limitWidth 20971520 / 24000 = 873,
                            // so the size becomes (873, 5238).
                            val limitWidth = 20971520 / (adjusted.second * 4)
                            if (adjusted.first > limitWidth) {
                                adjusted = Pair(
                                    limitWidth,
                                    (adjusted.second / adjusted.first.toFloat() * limitWidth).toInt()
                                )
                            }
                        } else {
                            // Landscape or square cap: (6000, 1000) gives limitHeight 873 and a
                            // width of 6000 / 1000 × 873 = 5238.
                            val limitHeight = 20971520 / (adjusted.first * 4)
                            if (adjusted.second > limitHeight) {
                                adjusted = Pair(
                                    (adjusted.first.toFloat() / adjusted.second * limitHeight).toInt(),
                                    limitHeight
                                )
                            }
                        }
                        adjusted
                    } else {
                        // Fallback: landscape pictures take the full max width, others three
                        // quarters of it. With max width 1000 and ratio 0.5, the result is (750,
                        // 1500) before QClump.
                        val targetSize = when {
                            imageRatio > 1 -> {
                                // 横图
                                val width = maxWidth.toFloat()
                                val height = width / imageRatio
                                Pair(width.toInt(), height.toInt())
                            }
                            else -> {
                                // 竖图和方图
                                val width = maxWidth.toFloat() * 3 / 4
                                val height = width / imageRatio
                                Pair(width.toInt(), height.toInt())
                            }
                        }
                        QClump(targetSize, maxWidth)
                    }

                    //重新定义图片大小
                    (richImageView.layoutParams as ConstraintLayout.LayoutParams).width = targetSize2.first
                    (richImageView.layoutParams as ConstraintLayout.LayoutParams).height = targetSize2.second

                    // 设置圆角半径
                    val ratio = maxWidth.toFloat() / baseWidth
                    // The radius moves at half the rate of the width ratio around 10dp. A max
                    // width half the base width gives 0.75 × 10dp; an equal one gives exactly
                    // 10dp.
                    val cornerRadius = ((ratio - 1.0f) * 0.5f + 1.0f) * 10.dpToPx()
                    val activity = context.getActivityOrNull()
                    // A finishing activity stops the method here, after the layout size is set but
                    // before any bitmap is loaded.
                    if (activity != null && activity.isFinishing) {
                        return
                    }
                    val targetTransform = CenterCropRoundedCorners(
                        targetSize2.first, cornerRadius, targetSize2.second
                    )
                    val options = RequestOptions()
                        .transform(targetTransform)

                    // Blocks this background thread until Glide delivers the transformed bitmap.
                    // The signature ties the cache entry to the file digest, so the same path with
                    // a different digest is not served from cache.
                    val bitmap: Bitmap = Glide.with(context)
                        .asBitmap()
                        .load(imagePath)
                        .apply(options)
                        .signature(ObjectKey(File(imagePath).computeFileDigest()))
                        .submit() // 必须同步，不然结果是占位图
                        .get()
                    richImageView.setImageBitmap(bitmap)

                    DiaryUtils.logWarning("BaseRichItem", "setupImage !isUiThread path = $imagePath end")
                }
            }
        }
    }

    /**
     * Shows or hides only the function container; the picture stays visible.
     */
    override fun setFuncVisible(isVisible: Boolean) {
        container?.run {
            this.setVisibleOrGone(isVisible)
        }
    }

    override fun getSubItems(hasPic: Boolean): List<Any> = emptyList()

    /**
     * Reports the whole row as a single line range, built by addNullLine.
     */
    override fun getLineRangeList() = addNullLine()

    /**
     * Text and HTML come from the image view; HTML falls back to an empty string when the view is
     * missing.
     */
    override fun getStr(): String? = imageView?.str

    override fun getHtml(): String = imageView?.html ?: ""

    fun getImageName(): String? {
        return imageView?.name
    }

    /**
     * Returns a path only when a getter is set, the view has a name, and that file exists in the
     * getter's picture folder. The existing file is then passed through
     * DiaryHelper.resolveStillFile, and the path of that result is returned.
     */
    fun getImagePath(): String? {
        infoGetter?.run {
            val journalPicFolder = getPicFolder()
            val path = imageView?.name?.let {
                File(journalPicFolder, it)
            }
            if (path?.exists() == true) {
                val msg = "getImagePath path = ${path.absolutePath}"
                Log.i("HtmlParserView", "${Thread.currentThread().name}:$msg")
                return DiaryHelper.resolveStillFile(path).absolutePath
            }
        }
        return null
    }

    /**
     * Builds one LineRange whose first value is the measured height plus the top and bottom
     * margins, for example 300 + 10 + 20 = 330. Margins count as 0 when the layout params carry
     * none.
     */
    private fun addNullLine() = mutableListOf<LineRange>().also { list ->
        var top = height + ((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
        var bottom = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        list.add(LineRange(top + bottom, "RichImageLayoutView", ""))
        val marginTop = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val marginBottom = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        val msg = "RichImageLayoutView height = ${height} marginTop = $marginTop marginBottom = ${marginBottom}"
        Log.i("BaseRichItem", "${Thread.currentThread().name}:$msg")
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }


}
