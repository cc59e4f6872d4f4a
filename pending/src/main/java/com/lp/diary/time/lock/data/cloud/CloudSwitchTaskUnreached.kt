/*
 * Extension on CloudSwitchTask that picks an action from the task's opcode and applies it to the
 * task's payload. Opcode 0 casts the payload to CloudDriveService and passes it to
 * CloudDriveManager.start. Opcode 14 runs PreActionHook and then starts the per callback on the
 * payload as a PerActivity. Every other opcode yields Unit.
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
import hooks.PreActionHook
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import app.common2.PrefsStore as SP4Diary
import app.bridge2.DiaryRepository
import androidx.sqlite.db.SimpleSQLiteQuery as SqlQuery
import app.util.Helpers as StringHelpers

// Opcodes of CloudSwitchTask that no call site constructs (0 and 14),
// moved here verbatim. They name members/classes that exist nowhere (CloudDriveManager.start,
// hooks.PreActionHook, PerActivity.startPerCallback). Stays in pending.

private fun CloudSwitchTask.unreachedOpcodes(): Any? = when (opcode) {
        // The result of CloudDriveManager.start is returned as the when's value. A payload that is
        // not a CloudDriveService throws ClassCastException before the call.
        0 -> CloudDriveManager.start(payload as CloudDriveService)
        // The payload cast happens after PreActionHook.run, so with a wrong payload type the hook
        // has already run when ClassCastException is thrown.
        14 -> {
            // The hook runs before the per callback starts.
            PreActionHook.run()
            (payload as PerActivity).startPerCallback()
            // Returns Unit explicitly, so opcode 14 yields the same value as an unmatched opcode
            // whatever startPerCallback returns.
            Unit
        }
        else -> Unit
}
