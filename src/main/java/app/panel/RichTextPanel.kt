/*
 * Builds the editor's rich text tool page and wires its two buttons. getViewBinding inflates the
 * layout and binds four required views. initBinding attaches debounced PanelActionHandler
 * callbacks for recording (1) and audio picking (2). When an activity and an observer are present,
 * it also registers handler 0 for background changes. hasSoundCapacity decides whether another
 * sound fits, and showPremiumPrompt shows one of two dialogs when it does not.
 */
package app.panel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.callbacks2.Closeables
import app.notebook.ActivityAction
import app.backup.ObserverWrapper
import app.databinding.ItemPageEditorBinding
import app.ad.DiaryEditorViewModel
import app.util6.ErrorReporter as FeatureFlags
import app.text.state.EditorStateModel
import app.diary.sync.EditorMediaPresenter
import app.util5.AppUtils
import app.common.AppUtils as CommonAppUtils
import app.dispatch4.AppUtils as DispatchAppUtils
import com.google.android.gms.internal.measurement.D1_2
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import com.lp.diary.time.lock.feature.panel.BaseToolSecondardPage

class RichTextPanel(
    context: Context,
    val stateModel: EditorStateModel?,
    val editContent: RichTextEditorView,
    val richEditorPresenter: EditorMediaPresenter?,
    val viewModel: DiaryEditorViewModel,
) : BaseToolSecondardPage<ItemPageEditorBinding>(context) {

    /**
     * Set while a recording page is open. pageState is delegated to this same field, so writing
     * either one changes both.
     */
    @JvmField
    var soundRecordFragment: SoundRecordFragment? = null

    /** The open recording page, under the name the sound-record result handler uses. */
    var pageState: SoundRecordFragment? by this::soundRecordFragment

    /**
     * Reads the title through the context held by the dispatch utilities, not through the panel's
     * own context.
     */
    override fun getTitleName(): String
        {
            return DispatchAppUtils.context.getResources().getString(R.string.rich_editor)
        }

    /**
     * Views are looked up in a fixed order, and i tracks the id being searched, so the exception
     * names the first missing view. For example, if ivEdit is absent the message carries the
     * resource name of R.id.ivEdit.
     */
    override fun getViewBinding(): ItemPageEditorBinding? {
        val view: View = LayoutInflater.from(getContext()).inflate(R.layout.item_page_editor, this, false)
        // The view is attached to the panel before the lookups, so it stays added even when a
        // missing view causes the throw.
        this.addView(view)
        var i = R.id.btnEdit
        val viewNullable: FrameLayout? = D1_2.n(R.id.btnEdit, view) as FrameLayout?
        if (viewNullable != null) {
            i = R.id.btnEdit2
            val viewNullable2: FrameLayout? = D1_2.n(R.id.btnEdit2, view) as FrameLayout?
            if (viewNullable2 != null) {
                i = R.id.ivEdit
                val viewNullable3: ImageView? = D1_2.n(R.id.ivEdit, view) as ImageView?
                if (viewNullable3 != null) {
                    i = R.id.ivEdit2
                    val viewNullable4: ImageView? = D1_2.n(R.id.ivEdit2, view) as ImageView?
                    if (viewNullable4 != null) {
                        return ItemPageEditorBinding(
                            view as ConstraintLayout,
                            viewNullable as FrameLayout,
                            viewNullable2 as FrameLayout,
                            viewNullable3 as ImageView,
                            viewNullable4 as ImageView,
                        )
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(i))
    }

    override fun initBinding() {
        super.initBinding()
        val mViewBinding = (this.getMViewBinding() as ItemPageEditorBinding?)
        if (mViewBinding != null) {
            val b: FrameLayout = mViewBinding.btnEdit
            AppUtils.setDebouncedClickListener(b, 500L, PanelActionHandler( this, 1))
        }
        val mViewBinding2 = (this.getMViewBinding() as ItemPageEditorBinding?)
        if (mViewBinding2 != null) {
            val btnEdit2: FrameLayout = mViewBinding2.btnEdit2
                AppUtils.setDebouncedClickListener(btnEdit2, 500L, PanelActionHandler(this, 2))
        }
        // The activity is passed to the observer as its owner. Without an AppCompatActivity,
        // shared helper, model or observer, nothing is registered and handler 0 never runs.
        val activity = Closeables.findActivity(getContext())
        val appCompatActivity: AppCompatActivity? = (if (activity is AppCompatActivity) activity else null)
        if (appCompatActivity != null) {
            val sharedHelper = CommonAppUtils.sharedHelper
            if (sharedHelper != null) {
            val model = sharedHelper.model
                if (model != null) {
                    val contentObserver = model.contentObserver
                    if (contentObserver != null) {
                        val handler = PanelActionHandler(this, 0)
                        contentObserver.observe(
                            appCompatActivity,
                            ObserverWrapper(9, handler))
                    }
                }
            }
        }
    }

    /**
     * The limit is 30 sounds when both shouldBypassInit and isTextFormattingReady hold, and 1
     * otherwise. The sounds already in the editor are subtracted and the result is clamped at
     * zero. For example, a limit of 1 with 1 sound gives 0, so the result is false. Outside an
     * AppCompatActivity no limit is checked and the result is true.
     */
    fun hasSoundCapacity(): Boolean {
        val soundCount = editContent.getSoundCount()
        val activity = Closeables.findActivity(context)
        if ((activity as? AppCompatActivity) != null) {
            var i: Int = if (FeatureFlags.instance().shouldBypassInit()) {
                if (NativeLib.isTextFormattingReady()) 30 else 1
            } else {
                1
            }
            i -= soundCount
            if (i <= 0) {
                i = 0
            }
            if ((if (i < 0) 0 else i) == 0) {
                return false
            }
        }
        return true
    }

    companion object {
        /**
         * When shouldBypassInit and optimizeMemoryUsage both hold, shows the action dialog if an
         * activity is found and returns either way. Otherwise, if hasPremiumFeature holds, shows
         * prompt dialog type 4 with the extraction message. When neither holds, nothing is shown.
         */
        @JvmStatic
        fun showPremiumPrompt(context: Context) {
            if (FeatureFlags.instance().shouldBypassInit()) {
                if (NativeLib.optimizeMemoryUsage()) {
                    val activity = Closeables.findActivity(context)
                    val activityNullable: AppCompatActivity? = if (activity is AppCompatActivity) activity else null
                    if (activityNullable != null) {
                        AppDialogs.showActionDialog(
                            activityNullable,
                            androidx.work.impl.model.f.k(
                                R.string.video_quality_unlock_content
                            ),
                            androidx.work.impl.model.f.k(
                                R.string.fake_date_upgrade_plus
                            ),
                            ActivityAction(
                                activityNullable,
                                1
                            )
                        )
                    }
                    // Returning here keeps the second dialog from also appearing.
                    return
                }
            }
            if (FeatureFlags.instance().hasPremiumFeature()) {
                val activity = Closeables.findActivity(context)
                val activityNullable: AppCompatActivity? = if (activity is AppCompatActivity) activity else null
                if (activityNullable != null) {
                    val message: String =
                        androidx.work.impl.model.f.k(R.string.plugin_extract_error_desc)
                    AppDialogs.showPromptDialogWithText(
                        4,
                        activityNullable,
                        ActivityAction(activityNullable, 2),
                        message
                    )
                }
            }
        }
    }
}

/** The page's view binding, as this panel reads it. */
private fun RichTextPanel.getMViewBinding(): ItemPageEditorBinding? = mViewBinding
