/*
 * Shows up to four photos of a diary entry in fixed arrangements of one, two, three or four cells.
 * bindDiary, or setFakeImages with resource ids, sets imageCount, shows or hides the four reused
 * image views, starts Glide loads and requests a layout. onMeasure then sizes each visible view
 * exactly from the available width. onLayout places the views using those measured sizes, so both
 * passes depend on the same imageCount. Entries with more than four photos show only the first
 * four.
 */
package com.lp.diary.time.lock.feature.timeline.diaryitem.img

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lp.diary.time.lock.feature.chart.RoundedOutlineProvider
import com.bumptech.glide.load.resource.bitmap.CenterCrop as AppLogger
import com.bumptech.glide.signature.ObjectKey as AppIntegrityMonitor
import app.diary.timeline.DiaryItem
import app.diary.sync.LocalFileHelper
import app.util5.AppUtils.Companion.dpToPx
import app.util5.AppUtils.Companion.setGone
import app.util5.AppUtils.Companion.setVisible
import java.io.File

class DiaryPhotoGrid @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var imageCount = 0
    /**
     * Four views created once and reused for every entry. Each is clipped to a rounded outline
     * with an 8 dp radius.
     */
    private val photoViews = Array(4) {
        ImageView(context).apply {
            id = generateViewId()
            scaleType = ImageView.ScaleType.CENTER_CROP
            clipToOutline = true
            outlineProvider = RoundedOutlineProvider(dpToPx(8).toFloat(), 2)
        }
    }

    /**
     * Every file listed for the last bound entry, including any beyond the four shown. It is empty
     * when the entry has none.
     */
    var imageFiles: List<File> = emptyList()
        private set

    private val gap = dpToPx(4)
    init {
        for (imageView in photoViews) {
            addView(imageView)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (imageCount == 0) return
        val width = r - l
        when (imageCount) {
            1 -> {
                // A single photo spans the full width at the height set in onMeasure.
                photoViews[0].layout(0, 0, photoViews[0].measuredWidth, photoViews[0].measuredHeight)
            }
            2 -> {
                val halfWidth = (width - gap) / 2
                photoViews[0].layout(0, 0, halfWidth, photoViews[0].measuredHeight)
                photoViews[1].layout(halfWidth + gap, 0, width, photoViews[1].measuredHeight)
            }
            3 -> {
                // Three photos place a tall cell on the left, taking 59% of the width, next to two
                // stacked cells. This must use the same formula as onMeasure.
                val topWidth = (width * 0.59f).toInt()
                photoViews[0].layout(0, 0, topWidth, photoViews[0].measuredHeight)
                val startBottom = topWidth + gap
                photoViews[1].layout(startBottom, 0, width, photoViews[1].measuredHeight)
                photoViews[2].layout(
                    startBottom,
                    photoViews[1].measuredHeight + gap,
                    width,
                    photoViews[1].measuredHeight + gap + photoViews[2].measuredHeight
                )
            }
            4 -> {
                val halfWidth = (width - gap) / 2
                val cellHeight = photoViews[0].measuredHeight
                photoViews[0].layout(0, 0, halfWidth, cellHeight)
                photoViews[1].layout(halfWidth + gap, 0, width, cellHeight)
                photoViews[2].layout(0, cellHeight + gap, halfWidth, cellHeight + gap + cellHeight)
                photoViews[3].layout(halfWidth + gap, cellHeight + gap, width, cellHeight + gap + cellHeight)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Without photos the grid takes no space at all.
        if (imageCount == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // A zero width leaves nothing to divide, so sizing falls back to the ConstraintLayout's
        // own measure.
        if (width == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val totalHeight = when (imageCount) {
            1 -> {
                // One photo uses a 16:10 frame. A width of 1000 px gives a height of 625 px.
                val h = (width * 10f / 16f).toInt()
                photoViews[0].measureExactly(width, h)
                h
            }
            2 -> {
                // Two photos are square halves. With 1000 px and a 12 px gap, each is 494 px.
                val singleHeight = (width - gap) / 2
                photoViews[0].measureExactly(singleHeight, singleHeight)
                photoViews[1].measureExactly(singleHeight, singleHeight)
                singleHeight
            }
            3 -> {
                // With 1000 px and a 12 px gap, the left cell is 590 px wide. Each right cell is
                // 398 px square. The total height is 398 × 2 + 12 = 808 px, which is also the left
                // cell's height.
                val topWidth = (width * 0.59f).toInt()
                val bottomWidth = (width - topWidth) - gap
                val h = bottomWidth * 2 + gap
                photoViews[0].measureExactly(topWidth, h)
                photoViews[1].measureExactly(bottomWidth, bottomWidth)
                photoViews[2].measureExactly(bottomWidth, bottomWidth)
                h
            }
            4 -> {
                val singleHeight = (width - gap) / 2
                photoViews[0].measureExactly(singleHeight, singleHeight)
                photoViews[1].measureExactly(singleHeight, singleHeight)
                photoViews[2].measureExactly(singleHeight, singleHeight)
                photoViews[3].measureExactly(singleHeight, singleHeight)
                // Four photos form a 2×2 grid. With 1000 px and a 12 px gap, each cell is 494 px
                // and the grid is 1000 px tall.
                singleHeight * 2 + gap
            }
            else -> 0
        }
        setMeasuredDimension(width, totalHeight)
    }

    fun setFakeImages(resIds: List<Int>) {
        if (resIds.isEmpty()) {
            setGone(); imageCount = 0; return
        }
        setVisible()

        // Only the first four resource ids are shown.
        imageCount = resIds.size.coerceAtMost(4)
        // Both load paths decode at a fixed 200 dp square through the transform named AppLogger,
        // whatever the cell size.
        val glideOptions = RequestOptions()
            .transform(AppLogger())
            .override(dpToPx(200), dpToPx(200))
        for (i in 0 until imageCount) {
            Glide.with(context).load(resIds[i]).apply(glideOptions).into(photoViews[i])
            photoViews[i].visibility = VISIBLE
        }
        for (i in imageCount until 4) {
            photoViews[i].visibility = GONE
        }
        requestLayout()
    }

    fun bindDiary(diaryItem: DiaryItem): List<File> {
        val entity = diaryItem.diary
        // The files come from the entry's uuid and picture names. Their count decides the
        // arrangement.
        val images = LocalFileHelper.listMediaFiles(entity.uuid, entity.picNames)

        // Stored before the empty check, so an entry without photos also clears the list from a
        // previous entry.
        imageFiles = images

        if (images.isEmpty()) {
            setGone()
            imageCount = 0
            return emptyList()
        }
        setVisible()

        imageCount = images.size.coerceAtMost(4)
        for (i in 0 until imageCount) {
            photoViews[i].visibility = VISIBLE
        }
        for (i in imageCount until 4) {
            photoViews[i].visibility = GONE
            // Clearing hidden views keeps a reused grid from keeping an earlier entry's photo in
            // them.
            photoViews[i].setImageDrawable(null)
        }

        val glideTargetSize = 4
        // Equals imageCount, since both are the file count capped at four.
        val count = glideTargetSize.coerceAtMost(images.size)

        val glideOptions = RequestOptions()
            .transform(AppLogger())
            .override(dpToPx(200), dpToPx(200))
        for (i in 0 until count) {
            val file = images[i]
            Glide.with(context)
                .load(file)
                .signature(AppIntegrityMonitor(computeFileDigest(file)))
                .apply(glideOptions)
                .into(photoViews[i])
        }

        for (i in count until 4) {
            photoViews[i].setImageDrawable(null)
        }

        requestLayout()
        return images
    }

    private fun ImageView.measureExactly(width: Int, height: Int) {
        measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }
}

/**
 * The cache key of a photo file: its path, size and modification time, so a file that is replaced
 * or edited in place gets a new cache entry.
 */
private fun computeFileDigest(file: File): String =
    file.absolutePath + ":" + file.length() + ":" + file.lastModified()
