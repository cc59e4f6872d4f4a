package app.diary

import access.AccessManager
import accessibility.ViewCommand
import accessibility.ViewCommandArguments
import android.content.res.Resources
import android.graphics.Typeface
import android.hardware.camera2.CameraDevice
import android.media.MediaCodec
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.c0_2
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.D_2
import androidx.media3.common.o_2
import androidx.media3.ui.I_2
import androidx.paging.A0_2
import androidx.paging.F1_2
import androidx.paging.I1_2
import androidx.paging.L1
import androidx.paging.g0_2
import androidx.work.impl.model.f
import androidx.work.impl.model.l_2
import backupstate.BackupCancelFlag
import binding.RootViewProvider
import app.common2.DateTimeHelper
import com.google.common.collect.s5_2
import com.google.common.collect.t5_2
import com.google.firebase.e_2
import com.litao.slider.NiftySlider
import com.lp.common.uimodule.progress.WaitProgressDialogFragment
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.backup.WebDavSyncSession
import com.lp.diary.time.lock.feature.backup.BackupSyncTask
import com.lp.diary.time.lock.feature.backup.ExportProgressController
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupWorker
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.dialog.DiaryStatusCheckTask
import com.lp.diary.time.lock.feature.list.PremiumGate
import com.lp.diary.time.lock.feature.privacy.LocalLongTextPageActivity
import com.lp.diary.time.lock.feature.review.DiaryComment
import com.lp.diary.time.lock.feature.tag.label.TagLabPickerActivity
import com.lp.diary.time.lock.feature.timeline.DiarySyncTask
import com.lp.diary.time.lock.feature.timeline.TimelineFragment
import com.lp.diary.time.lock.feature.timeline.style.TimeLineDesignActivity
import com.lp.diary.time.lock.feature.timeline.style.TimeLineLauncher
import diaryaction.DiaryActionListener
import dispatch.HintDispatcher
import cloud.alvania.MultiCloudDriveImpl
import drive.ValueHolder
import editor.EditorNavigator
import encode.DataEncoder
import font.FontLoadCallback
import futures.ResultCallback
import hint.HintAction
import inject.AppInstanceProvider
import inject.InstanceProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import menu.MenuCallback
import naming.NameInputCallback
import app.callback2.PageLifecycleListener
import pool.ConnectionPoolCore
import preview.PreviewNavigator
import app.progress2.ProgressDetail
import app.progress2.ProgressListener
import recorder.RecorderErrorRelay
import registry.EncoderEntry
import relay.ProgressRelay
import scheduler.TaskQueueRunner
import sessions.SessionComponentResolver
import slider.SliderTouchListener
import app.tag.TagListItem
import app.tag.TagSelectionCallback
import app.tagtask.TagLabPickerSaveTask
import app.diary.timeline.DateHeaderItem
import app.diary.timeline.DiaryItem
import app.diary.timeline.DiaryListItem
import app.diary.timeline.TimelineEvent
import app.toast.ToastHelper
import workcancel.CancelAllAction
import workerprogress.ProgressUpdate
import workimpl.WorkManagerCore
import java.util.Collections
import java.util.Locale
import java.util.Objects
import java.util.concurrent.atomic.AtomicInteger

// App members of DiaryActionHandler moved verbatim: no call site reaches them (DiaryActionListener, SliderTouchListener,
// RootViewProvider exist nowhere; no kind built in the tree is a LocalBackupWorker), and the WebDavSyncSession branches
// of the progress-dialog callbacks (no WebDavSyncSession kind is constructed).
private class DiaryActionHandlerUnreached(val kind: Int, val target: Any?) : WaitDialogListenerAlias, SliderTouchListener, DiaryActionListener, RootViewProvider, ProgressListener {
    override fun onProgress(progress: Float) {
        // A negative value is stored as a code instead of being posted as progress. toInt
        // truncates toward zero, so -1.7f becomes -1.
        if (progress < 0.0f) {
            (target as LocalBackupWorker).progressCode = progress.toInt()
            return
        }
        val worker = target as LocalBackupWorker
        // Non-negative progress is handed to the worker's main handler rather than applied on the
        // calling thread.
        worker.mainHandler.post(ProgressUpdate(worker, progress, 2))
    }

    override fun onProgressDetail(progress: Float, detail: ProgressDetail?) {
        ProgressRelay.forward(this, progress)
    }

    override fun showCommentDialog(
        diary: Diary,
        review: DiaryComment?,
        callback: LinearLayout?,
    ) {
        val fragment = target as TimelineFragment
        val activity = fragment.requireActivity() as AppCompatActivity
        val parentFragmentManager = fragment.parentFragmentManager
        com.bumptech.glide.d_2.D(activity, parentFragmentManager, diary, review, callback, null)
    }

    override fun onDiaryEdit(diary: Diary) {
        val activity = (target as TimelineFragment).requireActivity() as AppCompatActivity
        val id = diary.id
        // Diaries without an id are ignored, so no status check is launched.
        if (id != null) {
            activity.lifecycleScope.launch(block = DiaryStatusCheckTask(diary, activity, id))
        }
    }

    override fun onDiaryUpdate(diary: Diary) {
        val viewLifecycleOwner = (target as TimelineFragment).viewLifecycleOwner
        // The task runs in the view's lifecycle scope, so it is cancelled when the fragment view
        // is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(block = DiarySyncTask(diary))
    }

    override fun onDiaryShare(diary: Diary) {
        val fragment = target as TimelineFragment
        val activity = fragment.requireActivity() as AppCompatActivity
        val parentFragmentManager = fragment.parentFragmentManager
        com.bumptech.glide.d_2.C(activity, parentFragmentManager, diary.uuid, null)
    }

    override fun onSliderStop(slider: NiftySlider?) {
        // A null slider throws here. The value is truncated, so 3.9 applies as 3.
        val value = slider!!.value.toInt()
        val activity = target as TimeLineDesignActivity
        activity.applySliderValue(value, true)
        // Only the first adjustment prompts users without full access.
        if (!activity.sliderAdjusted && !AccessManager.getInstance().shouldBypassInit()) {
            AppDialogs.showPromptDialogWithText(6, activity, TimeLineLauncher(activity, 2), null)
        }
        // The flag is set after the check, so the dialog appears only on a stop while it is still
        // false.
        activity.sliderAdjusted = true
    }

    override fun onSliderStart(slider: NiftySlider?) {}

    override fun getRoot() = target as LinearLayout

    fun backupSessionBranches(change: Int, e: Exception?) {
        when (kind) {
            else -> {
                val session = target as WebDavSyncSession
                session.handler.post(BackupSyncTask(session, 0))
                val activity = session.host.activity
                val mainHandler = activity.mainHandler
                com.google.firebase.b_2.n(change, e, mainHandler, activity)
            }
            else -> {
                // Cancel every scheduled work request before closing the session.
                val application = LockTimeApplication.instance!!
                val workManager = WorkManagerCore.getInstance(application)
                val tracer = workManager.configuration.tracer
                val serialTaskExecutor = workManager.workTaskExecutor.serialTaskExecutor
                // Pending work is cancelled on the serial task executor before the session sync
                // task is posted.
                android.support.v4.media.session.a_2.z(
                    tracer,
                    "CancelAllWork",
                    serialTaskExecutor,
                    CancelAllAction(workManager, 0),
                )
                val session = target as WebDavSyncSession
                session.handler.post(BackupSyncTask(session, 0))
            }
            else -> {
                val session = target as WebDavSyncSession
                session.handler.post(BackupSyncTask(session, 0))
                ToastHelper.showMessage(f.k(2131952442), false)
            }
        }
    }
}
