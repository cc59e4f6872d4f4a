/*
 * Bundles many unrelated small tasks behind one callable object. Each instance stores an integer
 * kind and two untyped slots, and invoke() switches on the kind, casts the slots to the types that
 * branch expects, and runs it. The tasks include error reporting, copying and sharing audio files,
 * backup import and cloud sync starts, permission gating, editor view setup, dialogs, and
 * attachment bookkeeping. Nothing is shared between instances. The caller must pair each kind with
 * matching target and payload types, because a mismatch only fails with a ClassCastException once
 * invoke() runs. A few branches return a File, a view, a binding or a Job, and most return Unit.
 */
package app.teltador

import kotlinx.coroutines.launch
import app.diary.sync.EditorMediaPresenter
import app.diary.sync.LocalFileHelper
import tasks.ScrollHistoryRunnable
import databinding.RichTitleBinding
import layout.PreferenceFactory
import app.reddot.CallbackAdapter
import app.common.util.AppContextProvider
import app.common.util.ColorResolver
import app.common2.DateTimeHelper
import app.common2.PrefsStore
import app.guide.GuideManager
import app.diary.util.DiaryHelper
import app.util6.ErrorReporter
import app.launch.BaseActivity
import app.backup2.LocalBackupManager
import app.backup2.LocalBackupState
import app.databinding.EditorBinding
import app.media.list.MediaListItem
import app.theme.ActionClickListener
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.impl.SurfaceConfig
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.internal.measurement.W1_2
import com.lp.common.cloud.data.webdav.DriveType
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import com.lp.diary.time.lock.data.cloud.CloudSwitchTask
import com.lp.diary.time.lock.data.premium.LicenseInfo
import com.lp.diary.time.lock.data.premium.PremiumValidator
import com.lp.diary.time.lock.feature.backup.AlipanLoginCheckCoroutine
import com.lp.diary.time.lock.feature.backup.BackupActivity
import com.lp.diary.time.lock.feature.backup.WebDavSyncSession
import com.lp.diary.time.lock.feature.backup.syncBaiduDrive
import com.lp.diary.time.lock.feature.backup.BaiduDriveSyncController
import com.lp.diary.time.lock.feature.backup.AlipanSyncController
import com.lp.diary.time.lock.feature.backup.LocalBackupImportAction
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupKind
import com.lp.diary.time.lock.feature.challenge.DayNumChallengetKeys
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.dialog.DialogButton
import com.lp.diary.time.lock.feature.dialog.DialogButtonAction
import com.lp.diary.time.lock.feature.dialog.GlassAlertDialog
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.editor.style.DiaryAttributeDialog
import com.lp.diary.time.lock.feature.editor.style.DiaryDateHeaderView
import com.lp.diary.time.lock.feature.editor.style.LocationPickerPanel
import com.lp.diary.time.lock.feature.editor.style.PlaceListAdapter
import com.lp.diary.time.lock.feature.editor.view.HeadLayoutView
import com.lp.diary.time.lock.feature.home.DriveLoginCheck
import com.lp.diary.time.lock.feature.home.HomeViewModel
import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import com.lp.diary.time.lock.feature.picker.TeltaDorException
import com.lp.diary.time.lock.feature.sync.SyncBar
import com.lp.diary.time.lock.theme.ThemeDesignActivity
import com.ns.yc.yccustomtextlib.edit.feature.text.LPEditText
import com.ns.yc.yccustomtextlib.edit.feature.title.RichTitleView
import kotlin.jvm.internal.Ref
import java.io.File
import java.util.Date
import java.util.HashSet
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.widget.FrameLayout

/**
 * Runs one of several small actions, chosen by [kind], on [target] and [payload].
 */
class DispatchingAction : Function0<Any?> {

    /**
     * Selects the branch in invoke(). Any value not matched by 0 to 24, including negative ones,
     * falls through to the attachment-replacement branch at the end.
     */
    val kind: Int
    /**
     * Target and payload are cast separately in each branch, so their expected types depend wholly
     * on kind.
     */
    val target: Any?
    val payload: Any?

    constructor(target: Any?, kind: Int, payload: Any?) {
        // Stores the three values as given; nothing is checked until invoke() runs.
        this.kind = kind
        this.target = target
        this.payload = payload
    }

    /**
     * Fixes kind to 2, the audio-copy branch, with soundPath as the source file and folderName as
     * the diary folder name; the context argument is not stored.
     */
    constructor(context: Context, soundPath: String, folderName: String) {
        this.kind = 2
        this.target = soundPath
        this.payload = folderName
    }

    /**
     * The value of the when is the result of invoke(); the early return in branch 18 also leaves
     * invoke() with Unit.
     */
    override fun invoke(): Any? { return when (kind) {
        0 -> {
            val ctx = payload as TeltaDorContext
            val ex = target as TeltaDorException
            val report = MediaDiagnosticReport.buildReportSafely(ex, ctx)
            val reported = Exception(report.text)
            // Uses the cause's stack trace when there is one, so the logged exception points at
            // where the underlying failure was thrown rather than where it was wrapped.
            reported.setStackTrace((ex.cause ?: ex).getStackTrace())
            // Size-limit problems are only written to the log with level 0; every other problem is
            // logged with level 1 and also uploaded.
            if (ex.problem.isSizeLimit) {
                ErrorReporter.writeLog("diagnostic.log",
                    ExceptionLogger(reported, 0))
            } else {
                ErrorReporter.writeLog("diagnostic.log",
                    ExceptionLogger(reported, 1))
                ErrorReporter.current().uploadError(reported)
            }
            Unit
        }
        // Hands the payload file to the callback held in target.
        1 -> {
            (target as Function1<Any?, Any?>).invoke(payload as File)
            Unit
        }
        2 -> {
            // Copies the shared audio into the diary folder under the first free "Audio_N" name
            val fileName = LocalFileHelper.getDiaryDirectoryPath(payload as String, true)
            val targetFolder = File(fileName)
            val sound = File(target as String)
            // Keeps the dot with the extension, so "clip.m4a" gives ".m4a"; a file without an
            // extension gives an empty suffix and the name stays bare.
            val extension = sound.extension.let { if (it.isNotEmpty()) ".$it" else "" }
            var name = "Audio_0"
            var fullName = PreferenceFactory.concat(name, extension)
            var i = 0
            // The counter is pre-incremented, so the first retry passes 1 along with the "Audio_"
            // prefix; the loop stops at the first name that no file in the folder uses.
            while (File(targetFolder, fullName).exists()) {
                name = com.tencent.mm.opensdk.modelbiz.a_2.k("Audio_", ++i)
                fullName = PreferenceFactory.concat(name, extension)
            }
            val dst = File(targetFolder, fullName)
            // copyTo without overwrite throws if the destination exists, which the loop above
            // works to avoid, and it creates missing parent folders.
            sound.copyTo(dst)
            val copyLog = PreferenceFactory.appendAndClose(
                StringBuilder("dstSound:").append(dst.absolutePath)
                    .append(" targetFolder:").append(targetFolder)
                    .append(" newVideoNameWithoutExtension:"),
                name, "")
            Log.i("myvideo", Thread.currentThread().name + ":" + copyLog)
            // Returns the copy only if it is present afterwards, so callers get null rather than a
            // path to nothing.
            if (dst.exists()) dst else null
        }
        3 -> {
            val audioFile = File(target as String)
            // A missing file shows no chooser and does nothing.
            if (audioFile.exists()) {
                val host = payload as AppCompatActivity
                // The authority passed here is the package name, so it has to match the
                // FileProvider authority declared for the app, or getUriForFile throws
                // IllegalArgumentException.
                val uri = FileProvider.getUriForFile(
                    host, AppContextProvider.getApplication().packageName, audioFile)
                val builder = ShareCompat.IntentBuilder(host)
                builder.setType("audio/*")
                builder.setStream(uri)
                builder.setChooserTitle(androidx.work.impl.model.f.k(R.string.share))
                builder.startChooser()
            }
            Unit
        }
        4 -> {
            // Attaches the payload to the throwable held in the ref as a suppressed exception, so
            // the first failure stays primary and the later one travels with it.
            val thrown = payload as Throwable
            (target as Ref.ObjectRef<Throwable>).element.addSuppressed(thrown)
            Unit
        }
        5 -> {
            val tempFile = payload as File
            target as EditorMediaPresenter
            // deleteRecursively removes a directory together with its contents and returns false
            // if anything could not be deleted.
            tempFile.deleteRecursively()
            Unit
        }
        6 -> {
            // Returns whatever the check returns, unlike most branches.
            PremiumValidator.checkLicenseStructure(
                target as PremiumValidator, payload as LicenseInfo)
        }
        7 -> {
            val mainScope = kotlinx.coroutines.MainScope()
            val activity = payload as AppCompatActivity
            val controller = target as AlipanSyncController
            // A fresh main-thread scope is created on each call, and the launched Job is this
            // branch's result.
            mainScope.launch { AlipanLoginCheckCoroutine(controller, activity).invoke() }
        }
        8 -> {
            val activity = target as BackupActivity
            val data = payload as Intent
            val uri = data.data
            // Import starts only when the result intent carries a URI; an intent without one does
            // nothing.
            if (uri != null) {
                androidx.work.impl.model.l_2.E(activity, data)
                activity.backupController.startImport(LocalBackupKind.IMPORT_FILE, uri,
                    LocalBackupImportAction(activity, uri, 0))
            }
            Unit
        }
        9 -> {
            val mainScope = kotlinx.coroutines.MainScope()
            val activity = payload as AppCompatActivity
            val controller = target as BaiduDriveSyncController
            mainScope.launch { syncBaiduDrive(controller, activity) }
        }
        10 -> {
            val state = payload as LocalBackupState
            // Clears the stored operation identified by the state's id.
            LocalBackupManager.clearOperation(target as BackupActivity, state.id)
            Unit
        }
        11 -> {
            val session = target as WebDavSyncSession
            val context = session.activity
            // POST_NOTIFICATIONS is a runtime permission from API 33 on; on older versions it
            // counts as granted.
            val notificationsGranted =
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
                    DiaryHelper.areAllPermissionsGranted(context, listOf(android.Manifest.permission.POST_NOTIFICATIONS))
                else true
            val success = payload as CloudSwitchTask
            if (notificationsGranted) {
                success.invoke()
            } else {
                // Without the permission, the success task is wrapped and passed to the permission
                // request instead of running now.
                AppDialogs.requestNotificationPermission(
                    session.activity, CloudSwitchTask(9, success))
            }
            Unit
        }
        12 -> {
            // Skips the action while the activity is being recreated for a configuration change.
            if (!(target as BaseActivity).isChangingConfigurations) {
                val localAction = payload as Function0<Any?>
                localAction.invoke()
            }
            Unit
        }
        13 -> {
            val activity = target as Activity
            // Runs the optional payload only while the window is attached and the activity is
            // neither finishing nor destroyed; a null payload is skipped.
            if (activity.window.decorView.isAttachedToWindow && !activity.isFinishing && !activity.isDestroyed) {
                (payload as Function0<Any?>?)?.invoke()
            }
            Unit
        }
        14 -> {
            // Shows 20 more history entries and scrolls to the first new one
            val picker = target as LocationPickerPanel
            val oldSize = picker.historyLimit
            // For example, a limit of 20 becomes 40, and position 20, the first newly shown row,
            // becomes the scroll target.
            picker.historyLimit = oldSize + 20
            (payload as PlaceListAdapter).notifyDataSetChanged()
            val rootView = picker.dialog.window?.decorView
            if (rootView != null) {
                val historyList = rootView.findViewWithTag<RecyclerView>("locationHistoryList")
                if (historyList != null) {
                    historyList.scrollToPosition(oldSize)
                    // The posted runnable runs after the list has handled the new rows; if the
                    // dialog window or the tagged list is absent, nothing scrolls.
                    historyList.post(ScrollHistoryRunnable(historyList, oldSize, picker, 4))
                }
            }
            Unit
        }
        15 -> {
            (target as DiaryAttributeDialog).dismiss()
            // The dialog is dismissed before the notebook screen opens in create-only mode, and
            // its result goes to the editor's launcher.
            val editor = payload as DiaryEditorActivity
            editor.saveResultLauncher.launch(Intent(editor, NotebookActivity::class.java).putExtra("notebook_create_only", true))
            Unit
        }
        16 -> {
            val ctx = target as Context
            val dateHeaderView = DiaryDateHeaderView(ctx)
            val headLayout = payload as HeadLayoutView
            (headLayout.mViewBinding as EditorBinding?)?.headContainer?.let { headLayout.removeView(it) }
            // Any existing head container from the binding is removed first, so only one header
            // sits in the layout. The new header fills the width (-1, MATCH_PARENT) and wraps its
            // height (-2, WRAP_CONTENT).
            headLayout.addView(dateHeaderView, FrameLayout.LayoutParams(-1, -2))
            dateHeaderView.setOnDateClick(CloudSwitchTask(12, headLayout))
            dateHeaderView.entry.setOnClickListener(ActionClickListener(11, dateHeaderView, headLayout, ctx))
            // The new header view is the result of this branch.
            dateHeaderView
        }
        17 -> {
            val mainScope = kotlinx.coroutines.MainScope()
            val activity = target as AppCompatActivity
            val driveType = payload as DriveType
            mainScope.launch { DriveLoginCheck(activity, driveType).check() }
            Unit
        }
        18 -> {
            // Shows the cloud setup tip at most four times while no drive is set
            val activity = payload as AppCompatActivity
            // The tip is only considered while no cloud drive is chosen.
            if (CloudDriveManager.getCurrentDriveType() == null) {
                ColorResolver.ensureInitialized()
                val tipCount = PrefsStore.getInt(0, "CLOUD_TO_SET_TIPS")
                // For example, a stored count of 3 is raised to 4 and the tip shows; at 4 the else
                // branch returns before the tip.
                if (tipCount < 3) {
                    ColorResolver.ensureInitialized()
                    PrefsStore.putInt(tipCount + 1, "CLOUD_TO_SET_TIPS")
                } else if (tipCount == 3) {
                    ColorResolver.ensureInitialized()
                    PrefsStore.putInt(tipCount + 1, "CLOUD_TO_SET_TIPS")
                } else {
                    return Unit
                }
                GuideManager.showCloudSetTips(activity, false)
            }
            Unit
        }
        19 -> {
            val viewModel = target as HomeViewModel
            val currentSyncBar = viewModel.syncBar
            // Identity comparison: the bar is detached and cleared only if it is still the exact
            // instance passed in, so a newer bar that replaced it is left alone.
            if (currentSyncBar === payload as SyncBar?) {
                currentSyncBar?.detach()
                viewModel.syncBar = null
            }
            Unit
        }
        // Wraps the throwable as a save failure for image content and passes it to the selection's
        // failure callback, with null as the second argument.
        20 -> {
            (target as ChannelMediaSelection).onFailure.invoke(
                TeltaDorException.fromThrowable(payload as Throwable, "save", "image/*"), null)
            Unit
        }
        21 -> {
            val inflater = LayoutInflater.from(target as Context)
            // A null parent throws a NullPointerException naming "parent" before anything is
            // inflated.
            val titleView = payload as RichTitleView?
            if (titleView == null) {
                throw NullPointerException("parent")
            }
            // Inflates into the title view as parent, then looks up the required child. If that
            // child is missing, the exception names its resource.
            inflater.inflate(2131558627, titleView)
            val titleText = com.google.android.gms.internal.measurement.D1_2.n(2131363775, titleView) as LPEditText?
            if (titleText == null) {
                val missing = "Missing required view with ID: " +
                    titleView.resources.getResourceName(2131363775)
                throw NullPointerException(missing)
            }
            // Returns a binding that holds the parent and the text field found inside it.
            RichTitleBinding(titleView, titleText)
        }
        // Always throws IllegalStateException.
        22 -> error("tag 22: library copy, see DispatchingActionLibraryCopies.kt")
        23 -> {
            val data = payload as DayNumChallengetKeys
            // Only reward type 1 opens the theme designer, preselecting the reward id as the
            // theme.
            if (data.rewardType == 1) {
                val bundle = W1_2.x(Pair("SELETED_THEME_ID", data.rewardId))
                (target as AppCompatActivity).startActivity(
                    Intent(target, ThemeDesignActivity::class.java).putExtras(bundle))
            }
            Unit
        }
        24 -> {
            val editor = target as DiaryEditorActivity
            val vm = editor.viewModel
            val selectedDate = payload as Date
            // Both dialog buttons share this adapter and differ only by the 0 or 1 passed with it.
            val onConfirm = CallbackAdapter(vm, 3, selectedDate)
            val formattedDate = DateTimeHelper.newDateFormat().format(selectedDate)
            var message: String? = ""
            try {
                val resources = AppContextProvider.context.resources
                message = resources.getString(R.string.ui_editor_unlock_backdate_message, formattedDate)
            } catch (e: Resources.NotFoundException) {
                // A missing resource leaves the message empty
            }
            if (message != null) {
                AppDialogs.createAlertDialog(
                    context = editor,
                    message = message,
                    title = editor.getString(R.string.ui_editor_unlock_backdate_title),
                    confirm = DialogButton(
                        editor.getString(R.string.ui_watch_ads_to_unlock),
                        onClick = DialogButtonAction(onConfirm, 0)),
                    cancel = DialogButton(
                        editor.getString(R.string.ui_cancel),
                        onClick = DialogButtonAction(onConfirm, 1)),
                    layout = GlassAlertDialog.Layout.Prompt
                )
            }
            Unit
        }
        else -> {
            // Replaces an attached item: every list entry with the item's uuid is removed before
            // its file is added.
            val editor = target as DiaryEditorActivity
            val viewModel = editor.viewModel
            val saveController = editor.saveController
            val attachment = payload as MediaListItem
            val fileList = viewModel.attachedFiles
            // Removing through the iterator avoids ConcurrentModificationException and drops every
            // matching entry, not just the first.
            val iterator = fileList.iterator()
            while (iterator.hasNext()) {
                val current = iterator.next()
                if (current.uuid == attachment.uuid) {
                    iterator.remove()
                }
            }
            // The item's path is then handed to the save controller as a file.
            saveController.addFile(File(attachment.path))
            androidx.camera.core.impl.I_2.x(viewModel.showDialogLiveData)
            Unit
        }
    }

    }
}
