/*
 * Serves as the single callback object for the rich text panel and chooses its behaviour by the
 * action code fixed at construction. Code 0 restyles the two edit buttons when the background
 * changes. Codes 1 and 2 start the recording-permission or audio-picker flow, or show the premium
 * prompt when hasSoundCapacity reports that no more sounds fit. Any other code treats the input as
 * a recording path and copies it into the entry. Every branch returns Unit.
 */
package app.panel

import app.callbacks2.Closeables
import app.callbacks.BoundActionDispatcher
import app.common.util.ColorResolver
import app.databinding.ItemPageEditorBinding
import app.request.PermissionRequester
import app.permission.PermissionLists
import app.support.ServiceHolder
import app.util5.AppUtils
import app.diary.importer.CommonUtils
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.panel.background.BackgroundItem
import com.lp.diary.time.lock.feature.picker.MediaPickerHelper
import androidx.appcompat.app.AppCompatActivity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.FrameLayout
import android.content.Context
import java.util.Date

class PanelActionHandler (
    @JvmField val panel: RichTextPanel,
    @JvmField val action: Int
): Function1<Any?, Any?> {

    /**
     * The input's type depends on action: a BackgroundItem or null for 0, the clicked FrameLayout
     * for 1 and 2, and a file path String otherwise. A mismatched type throws ClassCastException
     * at the cast.
     */
    override fun invoke(input: Any?): Any {
        when (action) {
            0 -> {
                // A null background item leaves the buttons unchanged.
                val e: BackgroundItem? = input as BackgroundItem?
                if (e != null) {
                val b: RichTextPanel = panel
                    // Theme path: the icons are tinted with the background's recommended text
                    // colour at full alpha. The two buttons get backgrounds filled from the
                    // page-surface and primary colour resources at alpha 18 of 255.
                    if (e.useThemeColor) {
                        val c2: String? = e.themeColor
                        var i = ColorResolver.resolveColor(R.color.color_color_primary_2e2a33)
                        // The colour string is normalised to start with '#', so "FF8800" becomes
                        // "#FF8800" while "#FF8800" passes through. A null or empty value keeps
                        // the primary-colour fallback.
                        if (c2 != null && c2.length != 0) {
                            val s = if (!c2.startsWith("#", false)) {
                                "#$c2"
                            } else {
                                c2
                            }

                            // A string that Color.parseColor cannot read is logged and ignored, so
                            // the fallback tint stays.
                            try {
                                i = Color.parseColor(s)
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }

                        // Each step rereads mViewBinding and skips itself when the binding is
                        // null, so without a binding nothing is restyled.
                        val mViewBinding = (b.mViewBinding as ItemPageEditorBinding?)
                        if (mViewBinding != null) {
                            AppUtils.setImageTint(mViewBinding.ivEdit, i)
                        }
                        val mViewBinding1 = (b.mViewBinding as ItemPageEditorBinding?)
                        if (mViewBinding1 != null) {
                            AppUtils.setImageTint(mViewBinding1.ivEdit2, i)
                        }
                        val mViewBinding2 = (b.mViewBinding as ItemPageEditorBinding?)
                        if (mViewBinding2 != null) {
                            mViewBinding2.ivEdit.setAlpha(1.0f)
                        }
                        val mViewBinding3 = (b.mViewBinding as ItemPageEditorBinding?)
                        if (mViewBinding3 != null) {
                            mViewBinding3.ivEdit2.setAlpha(1.0f)
                        }
                        // mutate gives each drawable its own state, so the colour and alpha set
                        // below do not leak into other users of the same resource. Alpha 18 of 255
                        // leaves the fill about 7 percent opaque.
                        val drawable = b.getResources()
                            .getDrawable(R.drawable.bg_editor_fantasy_tool_panel_theme)
                        val drawable1 = drawable.mutate() as GradientDrawable
                        drawable1.setColor(ColorResolver.resolveColor(R.color.color_color_page_surface_FFFFFF))
                        drawable1.setAlpha(18)
                        val mViewBinding4 = (b.mViewBinding as ItemPageEditorBinding?)
                        if (mViewBinding4 != null) {
                            mViewBinding4.btnEdit.setBackground(drawable1)
                        }
                        val drawable2 = b.getResources()
                            .getDrawable(R.drawable.bg_editor_fantasy_tool_panel_theme)
                        val drawable3 = drawable2.mutate() as GradientDrawable
                        drawable3.setColor(ColorResolver.resolveColor(R.color.color_color_primary_000000))
                        drawable3.setAlpha(18)
                        val mViewBinding5 = (b.mViewBinding as ItemPageEditorBinding?)
                        if (mViewBinding5 != null) {
                            mViewBinding5.btnEdit2.setBackground(drawable3)
                        }
                    } else {
                        // Dark path: both icons are tinted white, and the buttons get the resource
                        // drawable at full alpha with no colour override.
                        val q1 = ColorResolver.resolveColor(R.color.white)
                        val mViewBinding = (panel.mViewBinding as ItemPageEditorBinding?)
                        if (mViewBinding != null) {
                            AppUtils.setImageTint(mViewBinding.ivEdit, q1)
                        }
                        val mViewBinding1 = (panel.mViewBinding as ItemPageEditorBinding?)
                        if (mViewBinding1 != null) {
                            AppUtils.setImageTint(mViewBinding1.ivEdit2, q1)
                        }
                        val drawable = panel.getResources()
                            .getDrawable(R.drawable.bg_editor_fantasy_tool_panel_theme)
                        val drawable1 = drawable as GradientDrawable
                        drawable1.setAlpha(255)
                        val mViewBinding2 = (panel.mViewBinding as ItemPageEditorBinding?)
                        if (mViewBinding2 != null) {
                            mViewBinding2.btnEdit.setBackground(drawable1)
                        }
                        val drawable2 = panel.getResources()
                            .getDrawable(R.drawable.bg_editor_fantasy_tool_panel_theme)
                        val drawable3 = drawable2 as GradientDrawable
                        drawable3.setAlpha(255)
                        val mViewBinding3 = (panel.mViewBinding as ItemPageEditorBinding?)
                        if (mViewBinding3 != null) {
                            mViewBinding3.btnEdit2.setBackground(drawable3)
                        }
                    }
                }
            }

            1 -> {
                (input as FrameLayout)
                val b = panel
                // Recording button: the record-audio permission is requested only when the panel's
                // context resolves to an activity. The request is handed a ServiceHolder built
                // around this panel.
                if (b.hasSoundCapacity()) {
                    val context = b.context
                    if (Closeables.findActivity(context) != null) {
                        val context1 = b.context
                        val templateDao = PermissionRequester(context1)
                        templateDao.setPermissions(PermissionLists.recordAudio())
                        templateDao.request(ServiceHolder(b))
                    }
                } else {
                    val context: Context = b.getContext()
                    RichTextPanel.showPremiumPrompt(context)
                }
            }

            2 -> {
                (input as FrameLayout)
                val b = panel
                // Pick button: the audio picker needs an AppCompatActivity. Its result is routed
                // through a BoundActionDispatcher built from this panel, code 23 and that
                // activity.
                if (b.hasSoundCapacity()) {
                    val context = b.getContext()
                    val activity = Closeables.findActivity(context)
                    val appCompatActivity: AppCompatActivity? =
                        (if (activity is AppCompatActivity) activity else null)
                    if (appCompatActivity != null) {
                        CommonUtils.launchPickerSafely(
                            appCompatActivity,
                            MediaPickerHelper.PickerType.AUDIO,
                            BoundActionDispatcher(
                                panel,
                                23,
                                appCompatActivity
                            )
                        )
                    }
                } else {
                    val context2: Context = b.getContext()
                    RichTextPanel.showPremiumPrompt(context2)
                }
            }

            else -> {
                // Action 3 gets the path of a recording prepared for import, on the import's IO
                // thread; the sound goes into the entry and the progress dialog closes.
                val path = input as String
                insertRecordedSound(path)
                return Unit
            }
        }
        return Unit
    }

    /**
     * Copies the recording at [path] into the entry's sound folder (the copy at [path] is deleted
     * after this returns) and, on the main thread, adds it to the editor and closes the progress
     * dialog. Without a sound folder nothing is added.
     */
    private fun insertRecordedSound(path: String) {
        val source = java.io.File(path)
        val soundDir = panel.editContent.outInfoGetter?.soundDir
        var name: String? = null
        // isFile rejects a missing path or a directory, so nothing is copied then and name stays
        // null.
        if (soundDir != null && source.isFile) {
            val dir = java.io.File(soundDir)
            dir.mkdirs()
            val target = java.io.File(dir, source.name)
            // overwrite = true replaces a same-named file already in the sound folder instead of
            // throwing FileAlreadyExistsException; other copy failures propagate to the caller.
            source.copyTo(target, overwrite = true)
            name = target.name
        }
        // The dialog is dismissed even when no sound was added, so a skipped copy still closes it.
        panel.post {
            if (name != null) panel.editContent.addSound(name)
            panel.viewModel.dismissProgressDialog()
        }
    }
}

/**
 * Whether the edit buttons follow the theme: on a light background they take the background's
 * recommended text colour (or the primary colour); on a dark one they are tinted white.
 */
private val BackgroundItem.useThemeColor: Boolean get() = !isDark

/** The colour the background recommends for text, used to tint the edit icons. */
private val BackgroundItem.themeColor: String? get() = curRecTextColor
