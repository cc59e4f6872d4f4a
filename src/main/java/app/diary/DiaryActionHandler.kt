/*
 * Routes callbacks from several screens through one handler: kind picks the branch in the
 * progress-dialog callbacks and toString, and the other callbacks cast target to the type they
 * expect. Kind 17 handles an export progress controller's error, cancel and dismiss paths. The
 * timeline callbacks open diaries from a TimelineFragment, and tag creation checks a name before
 * saving it in the background. A target of the wrong type fails with ClassCastException, and any
 * kind other than 17 in the dialog callbacks throws IllegalStateException.
 */
package app.diary

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.work.impl.model.f
import backupstate.BackupCancelFlag
import app.common2.DateTimeHelper
import com.lp.common.uimodule.progress.WaitProgressDialogFragment
import com.lp.diary.time.lock.feature.backup.ExportProgressController
import com.lp.diary.time.lock.feature.dialog.DiaryStatusCheckTask
import com.lp.diary.time.lock.feature.list.PremiumGate
import com.lp.diary.time.lock.feature.privacy.LocalLongTextPageActivity
import com.lp.diary.time.lock.feature.tag.label.TagLabPickerActivity
import com.lp.diary.time.lock.feature.timeline.TimelineFragment
import cloud.alvania.MultiCloudDriveImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.callback2.PageLifecycleListener
import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity
import app.tag.TagListItem
import app.tag.TagSelectionCallback
import app.tagtask.TagLabPickerSaveTask
import app.diary.timeline.DateHeaderItem
import app.diary.timeline.DiaryItem
import app.diary.timeline.DiaryListItem
import app.diary.timeline.TimelineEvent
import app.toast.ToastHelper

/**
 * Shared listener implementation; [kind] selects the behaviour and [target] holds the object it acts on.
 */
class DiaryActionHandler(
    val kind: Int,
    val target: Any?,
) : PageLifecycleListener, TimelineEvent, TagSelectionCallback {

    /**
     * Finishes the activity held in target, so this instance must have been built around a
     * LocalLongTextPageActivity.
     */
    override fun onStart() {
        (target as LocalLongTextPageActivity).finish()
    }

    fun onReady() {}

    override fun onStop() {}

    fun onProgressError(
        progress: WaitProgressDialogFragment,
        change: Int,
        e: Exception?,
    ) {
        // Only kind 17 is handled here; any other kind throws IllegalStateException through
        // error().
        when (kind) {
            17 -> {
                (target as ExportProgressController).finish()
                ToastHelper.showError(f.k(2131952590), true)
            }
            else -> error("kind $kind: unreached, see DiaryActionHandlerUnreached.kt")
        }
    }

    fun onProgressCancel(progress: WaitProgressDialogFragment) {
        when (kind) {
            17 -> {
                val controller = target as ExportProgressController
                // A cancel action supplied by the controller is used first, and the shared
                // BackupCancelFlag is raised only when there is none. This branch never triggers
                // both, and the controller is finished either way.
                val cancelAction = controller.onCancel
                if (cancelAction != null) {
                    cancelAction.invoke()
                } else {
                    BackupCancelFlag.cancelled = true
                }
                controller.finish()
            }
            else -> error("kind $kind: unreached, see DiaryActionHandlerUnreached.kt")
        }
    }

    fun onDialogDismissed(dialog: WaitProgressDialogFragment) {
        when (kind) {
            17 -> {
                // Unlike cancel, dismissal always raises the shared flag, whether or not the
                // controller has a cancel action, and it reports with a non-error toast.
                BackupCancelFlag.cancelled = true
                (target as ExportProgressController).finish()
                ToastHelper.showMessage(f.k(2131952592), false)
            }
            else -> error("kind $kind: unreached, see DiaryActionHandlerUnreached.kt")
        }
    }

    override fun onItemClick(item: DiaryListItem) {
        if (item is DiaryItem) {
            // requireActivity throws if the fragment is detached. Launching in the activity's
            // lifecycleScope ties the status check to that activity's lifecycle, and diaries
            // without an id are ignored.
            val activity = (target as TimelineFragment).requireActivity() as AppCompatActivity
            val diary = item.diary
            val id = diary.id
            if (id != null) {
                activity.lifecycleScope.launch(block = DiaryStatusCheckTask(diary, activity, id))
            }
        }
    }

    override fun onItemUnbind(listener: TagListItem) {}

    override fun onItemBind(holder: TagListItem) {}

    override fun onItemPreview(item: DiaryListItem, view: View) {
        when (item) {
            is DiaryItem -> {
                val diary = item.diary
                val id = diary.id
                if (id != null) {
                    val hasDraft = diary.hasDraft()
                    val fragment = target as TimelineFragment
                    // Diaries with an unsaved draft reopen in the editor.
                    if (hasDraft) {
                        app.diary.adapter.DiaryMultiAdapter.openDiaryEditor(fragment.requireActivity(), id)
                        return
                    }
                    // Without a draft, the preview opens and receives the tapped view.
                    DiaryPreviewActivity.Launcher.start(fragment.requireActivity(), id, view)
                }
                return
            }
            is DateHeaderItem -> {}
        }
    }

    /**
     * Opens the preview directly, without the draft check that onItemPreview makes.
     */
    override fun onItemOpen(item: DiaryItem, view: View) {
        val id = item.diary.id
        if (id != null) {
            val activity = (target as TimelineFragment).requireActivity()
            DiaryPreviewActivity.Launcher.start(activity, id, view)
        }
    }

    fun onLoginError(error: Exception) {
        // When loginCallback is null, nothing is called and the error goes unreported.
        val loginCallback = (target as MultiCloudDriveImpl).loginCallback
        loginCallback?.onLoginFail(error)
    }

    override fun onTagCreate(name: String) {
        // Checks run in order and stop at the first failure: empty, leading underscore, then
        // length, so a 45-character name is rejected while a 44-character one passes.
        if (name.length == 0) {
            ToastHelper.showWarning(f.k(2131952447), true)
            return
        }
        if (name.startsWith("_")) {
            ToastHelper.showWarning(f.k(2131952444), true)
            return
        }
        if (name.length > 44) {
            ToastHelper.showWarning(f.k(2131952448), true)
            return
        }
        val activity = target as TagLabPickerActivity
        // The premium check receives the activity's current tag count, and the method returns
        // without saving when the check returns false.
        if (!PremiumGate.checkPremiumLimit(activity, activity.tagCount)) {
            return
        }
        // The save runs on the IO dispatcher in GlobalScope, so finishing the activity does not
        // cancel it.
        GlobalScope.launch(Dispatchers.IO) { TagLabPickerSaveTask(activity, name).run() }
    }

    /**
     * Kind 1 builds a fixed LruCache-style summary while holding the DateTimeHelper's monitor;
     * every other kind uses the default string.
     */
    override fun toString() = when (kind) {
        1 -> {
            val cache = target as DateTimeHelper
            synchronized(cache) {
                val total = 0 + 0
                "LruCache[maxSize=16,hits=0,misses=0,hitRate=${if (total != 0) 0 * 100 / total else 0}%]"
            }
        }
        else -> super.toString()
    }

}
