/*
 * Holds a dialog for an editor screen and ties its teardown to the activity lifecycle. The
 * controller registers itself as an observer when it is created. On stop it dismisses any dialog
 * it holds. On destroy it drops the pending action, dismisses the dialog and unregisters.
 * dismissDialog cancels the scheduled dismiss runnable, dismisses a showing dialog, and runs
 * pendingDismissAction at most once, only if a show was pending. The companion provides
 * view-visibility helpers.
 */
package app.widget

import android.app.Dialog
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner as C_2
import androidx.lifecycle.DefaultLifecycleObserver as i_2
import app.ad.DiaryEditorViewModel
import app.ad.EditorLambda
import app.runnable.DismissDialogRunnable
import com.lp.diary.time.lock.feature.editor.view.MetaLayoutView
import per.goweii.layer.core.widget.LayerContainer

class MetaLayerController(
    val activity: AppCompatActivity,
    val rootView: View,
    val onShowAction: EditorLambda,
    val metadata: MetaLayoutView,
    val layerConfig: DiaryEditorViewModel,
) : i_2 {

    var dialog: Dialog? = null
    var layerType = 0
    var closed = false
    var showPending = false
    var pendingDismissAction: EditorLambda? = null
    var targetViews: List<View> = emptyList()
    val dismissRunnable: DismissDialogRunnable = DismissDialogRunnable(17, this)
    var duration = 0L
    var showStartTime = 0L

    init {
        activity.lifecycle.addObserver(this)
    }

    fun dismissDialog() {
        rootView.removeCallbacks(dismissRunnable)
        // The flag and the dialog reference are cleared before dismiss(), so a nested call during
        // dismissal finds nothing left to do.
        val number2Pending = showPending
        showPending = false
        val shownDialog = dialog
        dialog = null
        if (shownDialog != null && shownDialog.isShowing) {
            shownDialog.dismiss()
        }
        if (number2Pending) {
            val action = pendingDismissAction
            // The action is cleared before it is invoked, so it runs at most once.
            pendingDismissAction = null
            action?.invoke()
        }
    }

    override fun onDestroy(parent: C_2) {
        // Cleared first so that dismissDialog does not run the action during destruction.
        pendingDismissAction = null
        dismissDialog()
        activity.lifecycle.removeObserver(this)
    }

    override fun onStop(source: C_2) {
        if (dialog != null) {
            dismissDialog()
        }
    }

    companion object {

        /**
         * Unions the global visible rectangles of shown views, skipping views with no visible or
         * an empty rectangle. It returns null when nothing contributed. For example, (0,0,10,10)
         * and (20,0,30,10) give (0,0,30,10).
         */
        fun List<View>.unionVisibleBounds(): RectF? {
            return this.asSequence()
                .fold(RectF()) { acc, view ->
                    Rect().takeIf {
                        view.isShown && view.getGlobalVisibleRect(it) && !it.isEmpty
                    }?.let { acc.union(RectF(it)) }
                    acc
                }.takeUnless { it.isEmpty }
        }

        /**
         * Depth-first check. A shown LayerContainer with children counts as visible, other
         * ViewGroups count when any child does recursively, and a shown non-group view returns
         * false.
         */
        fun isVisibleRecursively(view: View): Boolean {
            if (!view.isShown) {
                return false
            }
            return when {
                (view is LayerContainer && view.childCount > 0) -> true
                (view !is ViewGroup) -> false
                else -> (0 until view.childCount)
                .any { index ->
                        isVisibleRecursively(view.getChildAt(index))
                    }
            }
        }
    }
}
