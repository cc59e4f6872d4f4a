/*
 * Runs one of many small deferred actions chosen by an integer opcode and exposes each as a
 * no-argument function. The payload is cast to whatever type the chosen branch needs, so a task
 * built with the wrong payload fails with a ClassCastException only when it is invoked. Some
 * branches enqueue cloud sync work and post the resulting work id to a drive controller's handler.
 * Another branch, run after a sync, stamps per-drive backup times into the shared preferences
 * singleton SP4Diary, which it creates on first use. Other branches tear down activities, restore
 * purchases, build the diary list query or simply return a value.
 */
package com.lp.diary.time.lock.data.cloud

import kotlinx.coroutines.launch
import app.teltador.DispatchingAction
import android.content.Intent
import android.util.Log
import androidx.camera.core.impl.G_2
import androidx.recyclerview.widget.RecyclerView
import app.common.util.AppContextProvider
import app.util6.ErrorReporter as ChannelServices
import app.cloud.CloudDriveService
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.gms.internal.measurement.W1_2
import com.lp.common.cloud.data.webdav.DriveType
import com.lp.diary.time.lock.feature.backup.WebDavSyncSession
import com.lp.diary.time.lock.feature.backup.CloudSyncCoroutine
import com.lp.diary.time.lock.feature.backup.BackupSettings
import com.lp.diary.time.lock.feature.backup.BaiduDriveSyncController
import com.lp.diary.time.lock.feature.backup.CloudSyncAction
import com.lp.diary.time.lock.feature.backup.AlipanSyncController
import com.lp.diary.time.lock.feature.backup.PDFPreviewActivity
import com.lp.diary.time.lock.feature.backup.ThirdPartyImportSourceActivity
import com.lp.diary.time.lock.feature.editor.export.PicShareActivity
import com.lp.diary.time.lock.feature.editor.style.DiaryPageStyleActivity
import com.lp.diary.time.lock.feature.editor.view.HeadLayoutView
import com.lp.diary.time.lock.feature.home.HomeActivity
import com.lp.diary.time.lock.feature.home.LazyHomeProvider
import com.lp.diary.time.lock.feature.list.PerActivity
import com.lp.diary.time.lock.feature.list.PerPresenterCallback
import com.lp.diary.time.lock.feature.panel.background.BackgroundItem
import com.lp.diary.time.lock.feature.panel.background.BgSelectPage
import com.lp.diary.time.lock.feature.review.DiaryCommentComposerDialogFragment
import com.lp.diary.time.lock.feature.review.DraftKey
import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler
import com.lp.diary.time.lock.feature.sync.SyncWorker
import app.util.Helpers
import app.databinding.EditorBinding
import app.bridge2.DiaryQueryBuilder as DiaryColumns
import app.bridge2.DiaryDaoImpl
import app.bridge2.LoadableHolder as DiaryQuerySource
import premium.PerPresenter
import app.backup.BackupCompletedEvent
import app.backup.DiaryState
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import app.common2.PrefsStore as SP4Diary
import app.bridge2.DiaryRepository
import androidx.sqlite.db.SimpleSQLiteQuery as SqlQuery
import app.util.Helpers as StringHelpers

/**
 * Each instance is a single action: opcode picks the branch in invoke, and payload is the object
 * that branch casts and acts on.
 */
class CloudSwitchTask(val opcode: Int, val payload: Any?) : Function0<Any?> {

    /**
     * Builds the backup-time task (opcode 19) whose payload is the counter; the counter's element
     * later decides what gets recorded.
     */
    constructor(worker: SyncWorker, counter: Ref.IntRef) : this(19, counter)

    /**
     * Most branches return Unit, but some return a value to the caller: 6 and 11 read a property,
     * 8 returns the launched Job, 17 a DraftKey, 21 a query holder, 24 a fresh UUID string and 25
     * the payload itself.
     */
    override fun invoke(): Any? = when (opcode) {
        0 -> error("tag 0: unreached, see CloudSwitchTaskUnreached.kt")
        1 -> {
            (payload as DispatchingAction).invoke()
            Unit
        }
        2 -> {
            // A fresh random tag marks this enqueue so the scheduled work can be told apart from
            // other requests.
            val tag = StringHelpers.randomUuid("toString(...)")
            Helpers.logLine(Thread.currentThread().name, ":📞 [任务调度] syncAll() 被调用", "CloudDrive")
            val workId = CloudSyncScheduler.enqueueSyncWork(0, emptyArray(), tag)
            // The controller is told only when a work id comes back; a null id ends the task with
            // no further effect.
            if (workId != null) {
                val controller = payload as AlipanSyncController
                // Posting to the controller's handler runs the follow-up on that handler's thread
                // rather than the caller's.
                controller.handler.post(G_2(controller, 18, workId))
            }
            Unit
        }
        3 -> {
            (payload as DispatchingAction).invoke()
            Unit
        }
        // Same enqueue as opcode 2, but the work id is posted to the other drive controller's
        // handler.
        4 -> {
            val tag = StringHelpers.randomUuid("toString(...)")
            Helpers.logLine(Thread.currentThread().name, ":📞 [任务调度] syncAll() 被调用", "CloudDrive")
            val workId = CloudSyncScheduler.enqueueSyncWork(0, emptyArray(), tag)
            if (workId != null) {
                val controller = payload as BaiduDriveSyncController
                controller.handler.post(G_2(controller, 19, workId))
            }
            Unit
        }
        5 -> {
            (payload as CloudSyncAction).invoke()
            Unit
        }
        6 -> (payload as PDFPreviewActivity).destroyed.get()
        7 -> (payload as ThirdPartyImportSourceActivity).finish()
        // The WebDAV session's login check and sync, on the main thread.
        8 -> kotlinx.coroutines.MainScope().launch { CloudSyncCoroutine(payload as WebDavSyncSession).run() }
        // Runs another task in this one, so tasks can be chained.
        9 -> {
            (payload as CloudSwitchTask).invoke()
            Unit
        }
        10 -> {
            (payload as LazyHomeProvider).invoke()
            Unit
        }
        11 -> (payload as DiaryPageStyleActivity).backgroundColor
        12 -> {
            ((payload as HeadLayoutView).mViewBinding as EditorBinding?)?.actionView?.performClick()
            Unit
        }
        // Clears the activity's listener and back-press callback references so the activity no
        // longer holds them.
        13 -> {
            val activity = payload as HomeActivity
            activity.themeListener = null
            activity.backPressCallback?.remove()
            activity.backPressCallback = null
            activity.binder.rowOne.importantForAccessibility = activity.counter
            Unit
        }
        14 -> error("tag 14: unreached, see CloudSwitchTaskUnreached.kt")
        // Restores a purchase; in channel-account mode it first requires stored credentials.
        15 -> {
            val chAccountSys = ChannelServices.current().isCHAccountSys()
            val presenter = payload as PerPresenter
            if (chAccountSys) {
                // Channel accounts need stored credentials before a purchase can be restored
                val credentials = D1_2.p()
                // Empty strings count as missing, so a user with a blank email or password is sent to
                // channel login instead of a restore.
                if (credentials != null && !credentials.email.isNullOrEmpty() && !credentials.password.isNullOrEmpty()) {
                    // Loading is shown before the restore starts; the result comes back through
                    // PerPresenterCallback wrapping the presenter.
                    presenter.showLoading()
                    ChannelServices.current().restorePurchaseProduct(
                        com.dylanc.longan.topActivity,
                        PerPresenterCallback(presenter)
                    )
                } else {
                    // The cast assumes the presenter's activity is a PerActivity, otherwise this
                    // throws.
                    ChannelServices.current().jump2LoginOrLoginManagement(presenter.activity as PerActivity)
                }
            } else {
                presenter.showLoading()
                ChannelServices.current().restorePurchaseProduct(
                    com.dylanc.longan.topActivity,
                    PerPresenterCallback(presenter)
                )
            }
            Unit
        }
        16 -> {
            val page = payload as BgSelectPage
            // The background being tried becomes the page's own background.
            val item = page.viewModel.previewBackground.value as BackgroundItem?
            if (item != null) {
                // When no preview background is selected, nothing is changed.
                page.viewModel.contentObserver.setValue(item)
            }
            Unit
        }
        17 -> {
            val fragment = payload as DiaryCommentComposerDialogFragment
            // requireArguments throws if the fragment has no arguments bundle. A missing
            // diary_uuid becomes an empty string, while a missing comment_uuid stays null in the
            // key.
            val diaryUuid = fragment.requireArguments().getString("diary_uuid") ?: ""
            val commentUuid = fragment.requireArguments().getString("comment_uuid")
            DraftKey(diaryUuid, commentUuid)
        }
        18 -> {
            // Polled by a running sync: once the worker is stopped, the thrown
            // CancellationException ends the sync as cancelled.
            if ((payload as SyncWorker).isStopped) {
                throw CancellationException("Sync cancelled")
            }
            Unit
        }
        19 -> {
            val type = (payload as Ref.IntRef).element
            // Only types 0, 1 and 2 record anything; for example, an element of 3 returns Unit
            // with no writes and no event.
            if (listOf(0, 1, 2).contains(type)) {
                // Record the backup time of the drive that is currently in use
                val currentTimeMillis = System.currentTimeMillis()
                // The drive in use picks which preference key and which LiveData receive the time;
                // with no drive (null), only the steps after this when still run.
                when (CloudDriveManager.getCurrentDriveType()) {
                    DriveType.WEBDAV -> {
                        // SP4Diary is created lazily: on first use its prefs are opened from the
                        // application context with the package name and "_preferences", then the
                        // instance is stored so later calls skip this block.
                        if (SP4Diary.instance == null) {
                            val context = AppContextProvider.context
                            val prefs = SP4Diary(17)
                            SP4Diary.prefs = Helpers.sharedPreferences(
                                0,
                                context.applicationContext,
                                context.packageName,
                                "_preferences"
                            )
                            SP4Diary.instance = prefs
                        }
                        SP4Diary.putLong(currentTimeMillis, "LAST_WEBDAV_BACKUP_TIME")
                        // postValue hands the time to the LiveData's observers on the main thread,
                        // whatever thread this task runs on.
                        BackupSettings.lastWebdavBackupTime.postValue(currentTimeMillis)
                    }
                    DriveType.GOOGLEDRIVE -> {
                        if (SP4Diary.instance == null) {
                            val context = AppContextProvider.context
                            val prefs = SP4Diary(17)
                            SP4Diary.prefs = Helpers.sharedPreferences(
                                0,
                                context.applicationContext,
                                context.packageName,
                                "_preferences"
                            )
                            SP4Diary.instance = prefs
                        }
                        // Same lazy setup as above, then the Google Drive key and LiveData get the
                        // time.
                        SP4Diary.putLong(currentTimeMillis, "LAST_GOOGLEDRIVE_BACKUP_TIME")
                        BackupSettings.lastGoogleDriveBackupTime.postValue(currentTimeMillis)
                    }
                    DriveType.ALIPAN -> {
                        if (SP4Diary.instance == null) {
                            val context = AppContextProvider.context
                            val prefs = SP4Diary(17)
                            SP4Diary.prefs = Helpers.sharedPreferences(
                                0,
                                context.applicationContext,
                                context.packageName,
                                "_preferences"
                            )
                            SP4Diary.instance = prefs
                        }
                        // Same pattern for the Alipan drive.
                        SP4Diary.putLong(currentTimeMillis, "LAST_ALIPAN_BACKUP_TIME")
                        BackupSettings.lastAlipanBackupTime.postValue(currentTimeMillis)
                    }
                    DriveType.BAIDUPAN -> {
                        if (SP4Diary.instance == null) {
                            val context = AppContextProvider.context
                            val prefs = SP4Diary(17)
                            SP4Diary.prefs = Helpers.sharedPreferences(
                                0,
                                context.applicationContext,
                                context.packageName,
                                "_preferences"
                            )
                            SP4Diary.instance = prefs
                        }
                        // Same pattern for the Baidu drive.
                        SP4Diary.putLong(currentTimeMillis, "LAST_BAIDUPAN_BACKUP_TIME")
                        BackupSettings.lastBaidupanBackupTime.postValue(currentTimeMillis)
                    }
                    null -> {}
                }
                // Type 0 also stamps a separate all-drives time, read from the clock again rather
                // than reusing the per-drive value.
                if (type == 0) {
                    val endAllBackupTime = System.currentTimeMillis()
                    if (SP4Diary.instance == null) {
                        val context = AppContextProvider.context
                        val prefs = SP4Diary(17)
                        SP4Diary.prefs = Helpers.sharedPreferences(
                            0,
                            context.applicationContext,
                            context.packageName,
                            "_preferences"
                        )
                        SP4Diary.instance = prefs
                    }
                    // Stored under its own key, so it is kept apart from the per-drive times
                    // written above.
                    SP4Diary.putLong(endAllBackupTime, "LAST_GLOBAL_ALL_BACKUP_TIME")
                    Log.i("CloudDrive", "SYNC_ALL!!!")
                    val content = "SyncWorker SYNC_ALL endAllBackupTime:" + System.currentTimeMillis()
                    com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", content, "CloudDrive_TEST")
                }
                // Every recorded type, 0, 1 or 2, ends by posting a BackupCompletedEvent tagged
                // "cloud" with a fresh timestamp to DiaryState.deleteLiveData.
                val registry = DiaryState.deleteLiveData
                val currentTimeMillis3 = System.currentTimeMillis()
                registry.postValue(BackupCompletedEvent(currentTimeMillis3, "cloud"))
                ChannelServices.current().eventTracker
            }
            Unit
        }
        20 -> {
            // Used once login is already confirmed: it logs and starts a full sync straight away
            // with an empty argument.
            Log.i("CloudDrive", "${Thread.currentThread().name}:已经登录了，那么直接开始执行同步")
            (payload as CloudSyncScheduler).syncAll("")
            Unit
        }
        21 -> {
            // The payload's target must be the DiaryDaoImpl; its database is passed on with the
            // query.
            val dao = (payload as app.dispatch5.MultiTypeHandler).target as DiaryDaoImpl
            // For example, this yields "SELECT " + the lite columns + " FROM Diary WHERE status ==
            // 1 …", which lists rows with the largest pinTime first and breaks ties by the newest
            // showTime.
            val sql = StringHelpers.concatThree(
                "SELECT ",
                DiaryColumns.projection,
                " FROM Diary WHERE status == 1 ORDER BY pinTime DESC, showTime DESC"
            )
            val query = SqlQuery(sql)
            // The holder is given the DAO, the query, the database and the single table name Diary
            // that the query reads.
            DiaryQuerySource(dao, query, dao.database, arrayOf("Diary"))
        }
        // Makes the RecyclerView recompute its item decoration offsets and redraw them.
        22 -> (payload as RecyclerView).invalidateItemDecorations()
        23 -> error("tag 23: library copy, see CloudSwitchTaskLibraryCopies.kt")
        24 -> UUID.randomUUID().toString()
        // Returns the payload unchanged, so a fixed value can be supplied where a task is
        // expected.
        25 -> payload
        26 -> error("tag 26: library copy, see CloudSwitchTaskLibraryCopies.kt")
        else -> {
            // Any opcode not matched above, negative ones included, lands here and treats the
            // payload as the share activity.
            val context = payload as PicShareActivity
            val pairs = arrayOf<Pair<String, Any?>>()
            // The extras bundle is built from an empty pair array, so PerActivity is opened with
            // no arguments.
            val bundle = W1_2.x(*pairs)
            val intent = Intent(context, PerActivity::class.java).putExtras(bundle)
            context.startActivity(intent)
            Unit
        }
    }
}

/** Opcode 21: the Diary columns the list reads (content trimmed, as the timeline's lite query). */
private val DiaryColumns.projection: String get() = DiaryColumns.LITE_DIARY_COLUMNS
