/*
 * Builds one of three things on demand, chosen by kind: 0 returns a new CoverRenderer over the
 * editor renderer's catalog, 1 opens a year picker, and any other value opens a full-screen cover
 * or page preview, with kinds 1 and up returning Unit. Both dialogs are stored on the editor in
 * yearDialog and coverDialog, and a new one is built only when no stored dialog is showing, so
 * repeated calls do not stack windows. The preview dialog gives its coroutine scope and its render
 * state (renderJob, lastSize, page, rendered) to a layout-change listener, which draws into the
 * image, and passes renderJob and the scope to the dismiss listener.
 */
package app.notebook.ui

import android.app.Dialog
import android.content.res.Resources
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import app.callbacks.CallbackDispatcher
import callbacks.DialogCallbackAction
import dev.obtafen.ui.CoverPreviewShadow
import dev.obtafen.ui.CoverRenderer
import app.notebook.ui.NotebookDialog.Placement
import insets.InsetsHelper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class CoverDialogFactory(
    private val owner: NotebookEditorView,
    private val kind: Int,
) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> CoverRenderer(owner.renderer.catalog)
        1 -> {
            val editor = owner
            val existing = editor.yearDialog
            if (existing == null || !existing.isShowing) {
                val strings = editor.builder
                val title = strings.A("edit_year")
                val closeLabel = strings.A("close")
                val doneLabel = strings.A("done")
                val currentYear = editor.coverOptions.currentYear()
                val config = strings.b as PageLayoutOptions
                val onYear = CallbackDispatcher(12, editor)
                val activity = editor.activity
                val locale = config.locale
                val picker = YearPickerDialog(
                    activity,
                    title,
                    closeLabel,
                    isDark = config.darkMode,
                    placement = Placement.CENTER,
                )
                // Clamps the stored year to 1..9999 and then takes the picker's decade and century
                // by integer division: 2024 gives decade 2020 and century 2000, and a stored 0
                // becomes year 1, decade 0 and century 0.
                val year = currentYear.coerceIn(1, 9999)
                picker.year = year
                picker.decade = year / 10 * 10
                picker.century = year / 100 * 100
                YearPickerDialog.bind(picker, locale)
                // Adds the done button before the picker is shown, putting onYear and the picker
                // itself into its action.
                DialogActions.addAction(picker, doneLabel, null, null, DialogCallbackAction(onYear, 16, picker), 14)
                picker.show()
                // Stored only after show(), so the isShowing check above sees this picker on the
                // next call.
                editor.yearDialog = picker
            }
            Unit
        }
        else -> {
            val editor = owner
            val existing = editor.coverDialog
            if (existing == null || !existing.isShowing) {
                editor.closeOverlays()
                val activity = editor.activity
                val dialog = Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar)
                editor.coverDialog = dialog
                // A SupervisorJob keeps one failed child from cancelling the whole scope, and
                // Main.immediate runs launched work at once when the caller is already on the main
                // thread.
                val job = SupervisorJob()
                val scope = CoroutineScope(Dispatchers.Main.immediate + job)
                // These boxes are mutable holders that the listeners below share: the running
                // render job, the last laid-out size, the page index (starting at previewIndex)
                // and a rendered flag.
                val renderJob = Ref.ObjectRef<Any?>()
                val lastSize = Ref.IntRef()
                val page = Ref.IntRef()
                page.element = editor.previewIndex
                val rendered = Ref.BooleanRef()
                // Tab 0 means the cover: it gets a shadow view behind the image and a drawable
                // built from the renderer, cover options, title and previewIndex, while any other
                // tab shows the editor's current page bitmap instead.
                val showsCover = editor.selectedTab == 0
                val coverOptions = editor.coverOptions
                val coverTitle = editor.notebook.name
                dialog.setOnDismissListener(CoverDismissListener(0, dialog, renderJob, scope, editor))
                val layout = FrameLayout(activity)
                val theme = editor.theme
                layout.setBackgroundColor(theme.backgroundColor)
                val shadow: CoverPreviewShadow?
                if (editor.selectedTab == 0) {
                    shadow = CoverPreviewShadow(activity)
                    layout.addView(shadow, FrameLayout.LayoutParams(-1, -1))
                } else {
                    shadow = null
                }
                val image = ImageView(activity)
                image.scaleType = ImageView.ScaleType.FIT_CENTER
                if (showsCover) {
                    val resources: Resources = image.resources
                    image.setImageDrawable(
                        CoverRenderer.c(editor.renderer, resources, coverOptions, coverTitle, editor.previewIndex),
                    )
                } else {
                    image.setImageBitmap(editor.pageBitmap)
                }
                val descriptionKey = if (editor.selectedTab == 0) "tab_cover" else "tab_pages"
                val strings = editor.builder
                image.contentDescription = strings.A(descriptionKey)
                val progress = ProgressBar(activity)
                // Hidden at first, and only the layout listener is handed this bar.
                progress.visibility = View.GONE
                progress.isIndeterminate = true
                val imageParams = FrameLayout.LayoutParams(-1, -1)
                imageParams.leftMargin = editor.dp(24)
                imageParams.rightMargin = editor.dp(24)
                // The 76 dp top margin keeps the image below the close button, which ends at 12 +
                // 48 = 60 dp from the top.
                imageParams.topMargin = editor.dp(76)
                imageParams.bottomMargin = editor.dp(24)
                layout.addView(image, imageParams)
                val progressWidth = editor.dp(32)
                val progressHeight = editor.dp(32)
                layout.addView(progress, FrameLayout.LayoutParams(progressWidth, progressHeight, Gravity.CENTER))
                // Rendering is driven by layout changes, so the listener can work from the image's
                // laid-out size, tracked in lastSize, and it receives every shared box, the scope
                // and the dialog.
                image.addOnLayoutChangeListener(
                    CoverLayoutListener(
                        shadow, image, coverOptions, showsCover, page, lastSize, renderJob, rendered, progress, scope,
                        dialog, editor, coverTitle,
                    ),
                )
                val closeLabel = strings.A("close")
                val closeAction = DismissDialogAction(dialog, 0)
                val closeButton = ActionButton(editor.activity, "x", closeLabel, dark = theme.isDark, click = closeAction)
                val buttonWidth = editor.dp(48)
                val buttonHeight = editor.dp(48)
                val closeParams = FrameLayout.LayoutParams(buttonWidth, buttonHeight, Gravity.TOP or Gravity.END)
                closeParams.topMargin = editor.dp(12)
                closeParams.marginEnd = editor.dp(18)
                layout.addView(closeButton, closeParams)
                val container: View = MaxWidthContainer(activity, layout, 440)
                container.setPadding(editor.dp(16), editor.dp(40), editor.dp(16), editor.dp(40))
                // Tapping the padded area around the card dismisses the dialog, and because the
                // layout is made clickable, taps on the card itself are consumed there and do not
                // reach this listener.
                container.setOnClickListener(DismissDialogClickListener(dialog, 0))
                layout.isClickable = true
                InsetsHelper.apply(container)
                dialog.setContentView(container)
                val window = dialog.window
                if (window != null) {
                    window.setBackgroundDrawableResource(android.R.color.transparent)
                    com.bumptech.glide.d_2.j(window, theme.isDark, false)
                    // The window stays transparent with only light dimming behind it, so the
                    // editor remains visible around the card.
                    window.setDimAmount(0.2f)
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                }
                layout.background = editor.roundedBackground(theme.backgroundColor, 24.0f, 0)
                // Clips the image and shadow to the layout's outline, which the rounded background
                // provides.
                layout.clipToOutline = true
                dialog.show()
                // Here -1 is MATCH_PARENT: the shown window fills the screen, and the container's
                // padding and inset handling place the card inside it.
                dialog.window?.setLayout(-1, -1)
            }
            Unit
        }
    }
}
