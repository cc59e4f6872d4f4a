package cloud.alvania

import com.lp.diary.time.lock.feature.backup.BackupTaskHandler
import com.lp.diary.time.lock.feature.timeline.TimelineTopBarHandler
import editorbridge.EditorInnerCallbackImpl
import timelinestyle.TimelineStylePrefs
import topbarevent.TopBarAction
import topbarlistener.TopBarListener
import com.lp.common.uimodule.progress.WaitProgressDialogFragment
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.feature.timeline.style.TimeLineDesignActivity
import com.lp.diary.time.lock.feature.topbar.JournalTopBar
import richeditor.view.HyperTextEditorView as RichEditorView
import app.toast.ToastHelper
import progresslistener.ProgressDialogListener
import com.lp.common.uimodule.switcher.SwitchButton.OnCheckedChangeListener as SwitchChangeListener
import editorevents.EditorScrollListener

// MultiCallback roles moved verbatim (stay in pending/): no call site builds MultiCallback with a
// backup task handler (ProgressDialogListener), a TimeLineDesignActivity (switch), a top bar action
// target or an editor scroll target; BackupTaskHandler, TimelineStylePrefs, TopBarListener, TopBarAction,
// TimelineTopBarHandler and EditorInnerCallbackImpl exist nowhere. The reached kinds are 14, 16, 18, 26.
// The class header listed: ProgressDialogListener, SwitchChangeListener, TopBarListener, EditorScrollListener.
private abstract class MultiCallbackUnreached : ProgressDialogListener, SwitchChangeListener, TopBarListener, EditorScrollListener {
    abstract val kind: Int
    abstract var target: Any?

    /**
     * All work is cancelled on the serial executor before the backup task is finished.
     */
    override fun onProgressCancel(dialog: WaitProgressDialogFragment) {
        val context = LockTimeApplication.instance!!
        val workManager = androidx.work.WorkManager.getInstance(context)
        // Runs on WorkManager's serial executor, traced as "CancelAllWork".
        workManager.cancelAllWork()
        BackupTaskHandler.finishTask(target as BackupTaskHandler)
    }

    override fun onDialogDismissed(dialog: WaitProgressDialogFragment) {
        BackupTaskHandler.finishTask(target as BackupTaskHandler)
        ToastHelper.show(androidx.work.impl.model.f.k(2131952442), false)
    }

    override fun onLoadStateChanged(dialog: WaitProgressDialogFragment, state: Int, error: Exception?) {
        val parent = target as BackupTaskHandler
        BackupTaskHandler.finishTask(parent)
        val activity = parent.controller.activity
        com.google.firebase.b_2.n(state, error, activity.mainHandler, activity)
    }

    override fun onCheckedChanged(button: SwitchButton, isChecked: Boolean) {
        TimelineStylePrefs.setSwitchEnabled(isChecked)
        (target as TimeLineDesignActivity).refreshTimeline()
    }

    override fun onScrollChanged(l: Int, t: Int) {
        // The selection update is skipped while the editor has no inner callback.
        val callback = (target as RichEditorView).getRichEditorInnerCallback()
        if (callback != null) {
            (callback as EditorInnerCallbackImpl).updateSelection(l, t)
        }
    }

    override fun onTopBarAction(action: TopBarAction) {
        // Nothing happens until the top bar has an action listener.
        val listener = (target as JournalTopBar).actionListener
        if (listener != null) {
            (listener.target as TimelineTopBarHandler).handleTopBarAction(action)
        }
    }

}
