/*
 * Shows a full-screen dialog that follows a PDF export from generation to a ready file, then
 * offers save and share. onCreate builds the view tree once and ends with refreshUi; after that,
 * callers change uiState or progress and call refreshUi again, which redraws every text,
 * visibility, enabled state and margin from those two values. A non-null progress marks a save in
 * progress: it overrides the stored progress, changes the progress label and disables both
 * buttons. Clicks on the preview, back, primary and share buttons go to ExportDialogAction with
 * the codes 0, 1, 2 and 3. Any preview dialog opened by showPreview is tracked, so opening a new
 * one or dismissing this dialog closes it.
 */
package app.notebook.ui

import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.work.impl.model.l_2
import app.bridge.ItemTransform
import app.dialog2.ExportAction
import app.dispatch4.AppUtils
import app.imageutils.MediaUtils
import app.imageutils.setDebouncedClickListener
import app.util6.ArchiveUtils
import android.view.ContextThemeWrapper
import android.widget.TextView
import app.notebook.ui.PdfExportDialog.Phase
import java.io.File
import java.util.Locale

class PdfExportDialog(
    val activity: AppCompatActivity,
    title: String,
    @JvmField val onCancel: Function0<*>,
    @JvmField val fileStore: ItemTransform,
    @JvmField val styleFactory: ExportAction,
    @JvmField val sessionFactory: ExportAction,
    @JvmField val callbackFactory: ExportAction,
    autoFit: Boolean?
) : Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar) {
    /**
     * Holds at most one secondary dialog; showPreview and dismiss close it before replacing it or
     * clearing it.
     */
    var activeDialog: Dialog? = null
    /**
     * When non-null, refreshUi uses this value instead of uiState.progress, keeps the progress
     * section visible even when done, and disables the share button and the primary button.
     */
    var progress: Float? = null
    val state: l_2
    val theme: ActionButtonFactory

    /**
     * This block sits before the view properties because they read theme and state, and property
     * initializers run in the order they are written.
     */
    init {
        val options = PageLayoutOptions(title = title, autoFit = autoFit)
        state = l_2(NotebookStyle(activity), options)
        // Without an explicit value the system night mode decides.
        theme = ActionButtonFactory(
            activity,
            state,
            ColorSchemeFactory.create(
                activity,
                options.autoFit
                    ?: ((activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
            )
        )
    }

    val root = LinearLayout(activity)
    val headerContainer = FrameLayout(activity)
    val titleView = theme.createLabel(sizeSp = 18f)
    /**
     * The image sizer is told whether the palette is dark.
     */
    val content = PdfPreviewLayout(activity, state, ImageSizer(activity, theme.palette.dark))
    val footer = LinearLayout(activity)
    val backButton = CircleButtonView(
        activity = activity,
        iconName = "arrow-left-01",
        label = state.A("back"),
        isDark = theme.palette.dark,
        onClick = ExportDialogAction(this, 1)
    )
    val primaryButton = theme.createActionButton("pdfCancel", null, primary = false, onClick = ExportDialogAction(this, 2))
    val shareButton = theme.createActionButton("pdfShare", "share-08", primary = false, onClick = ExportDialogAction(this, 3))
    /**
     * Refreshed only through refreshUi; changing it alone does not update the views.
     */
    @JvmField internal var uiState = PdfExportDialogState()

    override fun dismiss() {
        activeDialog?.dismiss()
        activeDialog = null
        // Clears the result image so the dialog stops holding its drawable once it closes.
        content.stateImage.setImageDrawable(null)
        super.dismiss()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // super is not called, so Back does not dismiss the dialog by itself; closing is left to
        // onCancel.
        onCancel.invoke()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setOwnerActivity(activity)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(theme.palette.backgroundColor)
        root.tag = "dataPDFExportStatus"
        // The title from the layout options is read as a locale tag to choose the layout
        // direction.
        root.layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.forLanguageTag((state.b as PageLayoutOptions).title))
        // Mirrors the back arrow in right-to-left layouts.
        if (root.layoutDirection == View.LAYOUT_DIRECTION_RTL) backButton.scaleX = -1f
        MediaUtils.applyWindowInsetsPadding(root)

        titleView.tag = "pdfHeaderTitle"
        titleView.gravity = Gravity.CENTER
        titleView.typeface = Typeface.create(Typeface.DEFAULT, 600, false)
        AppUtils.configureSingleLineText(titleView, minTextSizeSp = 12, maxTextSizeSp = 18)
        headerContainer.addView(
            titleView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                // The 76 dp side margins keep the centered title clear of the back button, which
                // covers 24 dp of margin plus 44 dp of width, or 68 dp.
                marginStart = theme.dpToPx(76)
                marginEnd = theme.dpToPx(76)
            }
        )
        headerContainer.addView(
            backButton,
            FrameLayout.LayoutParams(theme.dpToPx(44), theme.dpToPx(44), Gravity.CENTER_VERTICAL or Gravity.START).apply {
                marginStart = theme.dpToPx(24)
            }
        )
        root.addView(
            headerContainer,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, theme.dpToPx(62))
        )

        val scrollView = ScrollView(activity).apply {
            isFillViewport = true
            isVerticalScrollBarEnabled = false
        }
        content.setPadding(theme.dpToPx(24), theme.dpToPx(10), theme.dpToPx(24), theme.dpToPx(10))
        scrollView.addView(
            content,
        )
        // A height of 0 with weight 1 lets the scrolling content take whatever height the 62 dp
        // header and the footer leave.
        root.addView(scrollView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        footer.orientation = LinearLayout.VERTICAL
        footer.addView(
            primaryButton,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, theme.dpToPx(52))
        )
        footer.addView(
            shareButton,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, theme.dpToPx(52)).apply {
                topMargin = theme.dpToPx(7)
            }
        )
        root.addView(footer)

        // Clicks on the preview are debounced; refreshUi turns clickability on only once the
        // export is ready.
        content.previewResult.setDebouncedClickListener(clickListener = ExportDialogAction(this, 0))
        content.stateImage.tag = "pdfResultImage"
        content.detail.tag = "pdfResultSummary"
        content.previewResult.tag = "pdfResultPreview"
        primaryButton.tag = "pdfPrimary"
        shareButton.tag = "pdfShare"
        backButton.tag = "pdfBack"
        arrayOf(primaryButton, shareButton).forEach { AppUtils.configureSingleLineText(it, minTextSizeSp = 10, maxTextSizeSp = 15) }
        AppUtils.configureSingleLineText(content.stateTitle, minTextSizeSp = 14, maxTextSizeSp = 21)
        AppUtils.configureSingleLineText(content.stateHint, minTextSizeSp = 10, maxTextSizeSp = 14)
        arrayOf(content.detail, content.progressText, content.progressNumber).forEach { AppUtils.configureSingleLineText(it, minTextSizeSp = 8, maxTextSizeSp = 11) }
        content.stateHint.setEllipsize(TextUtils.TruncateAt.MIDDLE)

        setContentView(
            ContentFrame(
                context = activity,
                content = root,
            )
        )
        theme.applyWindowStyle(this)
        setCanceledOnTouchOutside(false)
        // Runs once here so the first frame already matches uiState.
        refreshUi()
    }

    override fun show() {
        super.show()
        // The full-screen size is set after super.show, when the window exists.
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Asks for insets again now that the window fills the screen.
        root.requestApplyInsets()
    }

    fun showPreview(file: File, target: String?) {
        activeDialog?.dismiss()
        activeDialog = PaperRenderer.showPreviewDialog(activity, state, file, target = target)
    }

    fun refreshUi() {
        val phase = uiState.phase
        // Only READY counts as done; CANCELLING still shows the generating layout.
        val done = phase == Phase.READY
        titleView.text = state.A(if (done) "pdfReady" else "pdfGenerating")
        content.stateTitle.text = state.A(if (done) "pdfReadyMessage" else "pdfWorkingMessage")
        content.stateHint.text = if (done) uiState.fileName else state.A("pdfBackgroundHint")
        content.stateHint.setTextColor(if (done) theme.inkColor else theme.mutedColor)
        content.stateHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (done) 14f else 12f)
        // Joins the entry count and the paper name with " · ", dropping a missing count or a blank
        // name; when both are missing the text is empty but the view stays visible.
        content.detail.text = listOfNotNull(
            uiState.diaryCount?.let { state.r(it.toInt(), "entries") },
            uiState.paperName.takeUnless { it.isNullOrBlank() }
        ).joinToString(" \u00b7 ")
        content.detail.visibility = View.VISIBLE
        content.successMark.visibility = if (done) View.VISIBLE else View.GONE
        content.resultCaption.visibility = if (done) View.VISIBLE else View.GONE
        content.previewResult.isClickable = done
        content.previewResult.importantForAccessibility = if (done) {
            View.IMPORTANT_FOR_ACCESSIBILITY_YES
        } else {
            View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        // The spinner is hidden once the export is done or a result image is present.
        content.stateSpinner.visibility = if (done || content.stateImage.drawable != null) View.GONE else View.VISIBLE
        content.progressSection.visibility = if (done && progress == null) View.GONE else View.VISIBLE
        // The progress is clamped to 0..1 and then scaled, so 0.42 gives a bar value of 420 and
        // "42%", and 1.3 gives 1000 and "100%".
        content.progress.progress = (ArchiveUtils.coerceInFloat(progress ?: uiState.progress, 0f, 1f) * 1000).toInt()
        content.progressNumber.text = "${(ArchiveUtils.coerceInFloat(progress ?: uiState.progress, 0f, 1f) * 100).toInt()}%"
        // Chooses the label in order: the saving text while progress is set, then a non-blank
        // stage text, then the finalizing text once uiState.progress reaches 0.85, and the working
        // message below that.
        content.progressText.text = progress?.let { state.A("pdfSaving") }
            ?: uiState.stageText.takeUnless { it.isNullOrBlank() }
                ?: state.A(if (uiState.progress >= 0.85f) "pdfFinalizing" else "pdfWorkingMessage")

        val previewParams = content.previewResult.layoutParams as LinearLayout.LayoutParams
        previewParams.height = theme.dpToPx(if (done) 316 else 282)
        previewParams.bottomMargin = theme.dpToPx(if (done) 22 else 40)
        val titleParams = content.stateTitle.layoutParams as LinearLayout.LayoutParams
        titleParams.bottomMargin = theme.dpToPx(if (done) 12 else 9)
        val hintParams = content.stateHint.layoutParams as LinearLayout.LayoutParams
        hintParams.bottomMargin = theme.dpToPx(4)
        val detailParams = content.detail.layoutParams as LinearLayout.LayoutParams
        detailParams.bottomMargin = theme.dpToPx(if (done) 0 else 29)

        primaryButton.text = state.A(if (done) "pdfSave" else "pdfCancel")
        // The primary button cancels while generating and saves once ready, and it is disabled
        // during cancellation and while a save is running.
        val canAct = uiState.phase != Phase.CANCELLING && progress == null
        primaryButton.isEnabled = canAct
        shareButton.isEnabled = progress == null
        shareButton.text = uiState.shareTitle.takeUnless { it.isNullOrBlank() } ?: state.A("pdfShare")
        primaryButton.actionIcon = (
            if (done) AppUtils.loadIconDrawableDefault(activity, "download-04", 0, 8) else null
        )
        AppUtils.styleButton(primaryButton, done, false)
        AppUtils.styleButton(shareButton, false, true)
        // Share appears only once the export is ready.
        shareButton.visibility = if (done) View.VISIBLE else View.GONE
        // Bottom padding of 24 dp applies only while generating; once ready the footer sits flush
        // at the bottom.
        footer.setPadding(
            theme.dpToPx(24),
            0,
            theme.dpToPx(24),
            if (done) 0 else theme.dpToPx(24)
        )
        root.requestLayout()
    }

    /**
     * GENERATING and CANCELLING both keep the progress layout; only READY turns on the result
     * layout.
     */
    enum class Phase {
        GENERATING, CANCELLING, READY
    }
}
