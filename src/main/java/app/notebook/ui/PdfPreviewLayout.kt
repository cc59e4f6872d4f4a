/*
 * Builds the PDF export preview as one vertical column. From top to bottom it holds a framed page
 * image with a loading spinner and caption over it, a small success mark, title, hint and detail
 * text, and a horizontal progress bar with a text and number row. Everything is laid out once in
 * init; other code drives the states through the exposed views, for example by showing the
 * spinner, filling the bar or setting the texts.
 */
package app.notebook.ui

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.work.impl.model.l_2
import app.dispatch4.AppUtils

class PdfPreviewLayout(
    activity: AppCompatActivity,
    strings: l_2,
    sizer: ImageSizer,
) : LinearLayout(activity) {
    /**
     * Shows the rendered page; FIT_CENTER keeps its aspect ratio inside the 176 by 250 dp frame
     * set below.
     */
    internal val stateImage = ImageView(activity)
    internal val stateSpinner = ProgressBar(activity)
    internal val previewResult = FrameLayout(activity)
    internal val resultCaption = sizer.createLabel(strings.A("pdfTapPreview"), 10f, bold = true)
    internal val successMark =
        FrameLayout(activity)
    internal val stateTitle = sizer.createTextView(size = 21f)
    internal val stateHint = sizer.createTextView(size = 12f)
    internal val detail = sizer.createTextView(size = 11f)
    internal val progressText = sizer.createTextView(size = 11f)
    internal val progressNumber = sizer.createTextView(size = 11f)
    internal val progress = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
    internal val progressSection = LinearLayout(activity)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER

        stateImage.scaleType = ImageView.ScaleType.FIT_CENTER
        // The image, caption and success mark are hidden from accessibility, and the frame is
        // focusable with its own description, so screen readers announce the preview as a single
        // item.
        stateImage.importantForAccessibility =
            android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO
        val resultImage = PreviewImageFrame(
            activity = activity,
            imageView = stateImage,
            applyInversion = false
        )
        previewResult.setBackgroundColor(Color.WHITE)
        resultCaption.setTextColor(Color.rgb(114, 113, 108))

        // Children may draw outside the preview bounds.
        previewResult.clipChildren = false
        // With clipToPadding off as well, children can also draw into the frame's padding area.
        previewResult.clipToPadding = false
        previewResult.contentDescription = strings.A("previewPDF")
        previewResult.isFocusable = true

        // Page slot in dp: with a 16 dp top margin the page spans 16 to 266 dp from the top of the
        // frame.
        val previewWidth = sizer.dpToPx(176)
        val previewHeight = sizer.dpToPx(250)
        previewResult.addView(
            resultImage,
            FrameLayout.LayoutParams(previewWidth, previewHeight, Gravity.TOP or Gravity.CENTER_HORIZONTAL).apply {
                topMargin = sizer.dpToPx(16)
            }
        )
        previewResult.addView(
            stateSpinner,
            FrameLayout.LayoutParams(sizer.dpToPx(28), sizer.dpToPx(28), Gravity.TOP or Gravity.CENTER_HORIZONTAL).apply {
                // The 28 dp spinner at 127 dp spans 127 to 155 dp, so its centre at 141 dp matches
                // the page centre, (16 + 266) / 2.
                topMargin = sizer.dpToPx(127)
            }
        )
        // The spinner starts hidden, so the first state shows only the page slot and caption.
        stateSpinner.visibility = View.GONE
        // The string tag lets code that holds only a parent find the spinner, for example with
        // findViewWithTag.
        stateSpinner.tag = "pdfStateSpinner"
        resultCaption.gravity = Gravity.CENTER
        resultCaption.importantForAccessibility =
            android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO
        previewResult.addView(
            resultCaption,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizer.dpToPx(20), Gravity.TOP).apply {
                // Caption sits just below the page.
                topMargin = sizer.dpToPx(280)
            }
        )
        // 316 dp leaves 16 dp below the caption, which ends at 280 + 20 = 300 dp.
        addView(previewResult, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizer.dpToPx(316)))
        successMark.background = sizer.createRoundedBackground(sizer.fillColor, 14)
        successMark.importantForAccessibility =
            android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO
        val successIcon = ImageView(activity)
        successIcon.setImageDrawable(
            AppUtils.loadIconDrawable(
                activity,
                iconName = "tick-02",
                sizeDp = 18,
                tint = if (sizer.palette.isDark) sizer.palette.accentColor else 0xff86734f.toInt()
            )
        )
        successMark.addView(
            successIcon,
            FrameLayout.LayoutParams(sizer.dpToPx(18), sizer.dpToPx(18), Gravity.CENTER)
        )
        addView(
            successMark,
            LayoutParams(sizer.dpToPx(28), sizer.dpToPx(28)).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                // The bottom margin separates the mark from the title below it.
                bottomMargin = sizer.dpToPx(9)
            }
        )
        stateTitle.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        // The minimum heights reserve space even while the title or detail text is empty, so the
        // rows below do not move when the text is set.
        stateTitle.minHeight = sizer.dpToPx(32)
        detail.minHeight = sizer.dpToPx(20)
        // The order of these addView calls fixes the vertical order: title, then hint, then
        // detail, all full width and centred.
        listOf(stateTitle, stateHint, detail).forEach { textView ->
            textView.gravity = Gravity.CENTER
            addView(textView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        // With a maximum of 1000 the bar moves in finer steps than percent, so callers must scale
        // to it; half done is 500.
        progress.max = 1000
        progress.progressDrawable = LayerDrawable(
            arrayOf(
                sizer.createRoundedBackground(if (sizer.palette.isDark) sizer.palette.trackColor else 0xffe8e7e1.toInt(), 2),
                ClipDrawable(sizer.createRoundedBackground(if (sizer.palette.isDark) sizer.palette.progressColor else 0xffb09a70.toInt(), 2), Gravity.START, ClipDrawable.HORIZONTAL)
            )
        ).apply {
            // ProgressBar looks up these two ids, so it sets the level only on the clipped fill
            // layer while the track behind stays full width and the fill grows from the start
            // edge.
            setId(0, android.R.id.background)
            setId(1, android.R.id.progress)
        }
        progressSection.orientation = VERTICAL
        progressSection.addView(progress, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizer.dpToPx(4)))
        progressSection.addView(
            LinearLayout(activity).apply {
                gravity = Gravity.CENTER_VERTICAL
                androidx.camera.core.impl.I_2.u(0, -2, 1.0f, this, progressText)
                // The number sits at the end of the row, kept 12 dp from the progress text.
                progressNumber.gravity = Gravity.END
                addView(
                    progressNumber,
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { marginStart = sizer.dpToPx(12) }
                )
            },
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizer.dpToPx(20)).apply { topMargin = sizer.dpToPx(12) }
        )
        // Added last, the progress section sits at the bottom of the column.
        addView(progressSection, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * These getters return the same instances as the internal properties, so code outside the
     * module can reach the views.
     */
    fun getPreviewResult(): FrameLayout = previewResult

    fun getStateImage(): ImageView = stateImage

    fun getStateSpinner(): ProgressBar = stateSpinner

    fun getResultCaption(): TextView = resultCaption

    fun getSuccessMark(): FrameLayout = successMark

    fun getStateTitle(): TextView = stateTitle

    fun getStateHint(): TextView = stateHint

    fun getDetail(): TextView = detail

    fun getProgressText(): TextView = progressText

    fun getProgressNumber(): TextView = progressNumber

    fun getProgress(): ProgressBar = progress

    fun getProgressSection(): LinearLayout = progressSection
}
