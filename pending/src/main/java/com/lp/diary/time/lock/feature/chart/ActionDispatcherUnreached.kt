package com.lp.diary.time.lock.feature.chart

import actions.ActionCall
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.impl.G_2
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import app.common.util.AppContextProvider as AppProvider
import app.common.util.ColorResolver as ResColors
import app.launch.BaseActivity
import bindings.GuideBinding
import callbacks.PendingAction
import challengecheck.ChallengeCheck
import challengetask.ChallengeQueryTask
import chartdata.ChartState
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.material.card.MaterialCardView
import com.loper7.date_time_picker.DateTimePicker
import com.lp.common.cloud.data.webdav.DriveType
import com.lp.diary.time.lock.database.table.TemplateInfo
import com.lp.diary.time.lock.feature.backup.BackupActivity
import com.lp.diary.time.lock.feature.backup.BackupStorageFailure as BackupSpaceDetails
import com.lp.diary.time.lock.feature.backup.InsufficientBackupStorage
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupWorker
import com.lp.diary.time.lock.feature.challenge.DayNumChallengetKeys
import com.lp.diary.time.lock.feature.dialog.DeleteDiaryAction
import com.lp.diary.time.lock.feature.dialog.AppDialogs as DialogHelper
import com.lp.diary.time.lock.feature.dialog.TopicToggleAction
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.editor.style.DiaryPageStyle
import com.lp.diary.time.lock.feature.editor.style.DiaryPageStyleActivity
import com.lp.diary.time.lock.feature.editor.style.DiaryPageStyleSettings
import com.lp.diary.time.lock.feature.editor.view.MetaLayoutView
import com.lp.diary.time.lock.feature.home.DriveSwitchTask
import com.lp.diary.time.lock.feature.home.HomeGuide
import com.lp.diary.time.lock.feature.panel.background.BackgroundPageView
import com.lp.diary.time.lock.feature.panel.todo.TodoListPageView
import com.lp.diary.time.lock.feature.picker.MediaPickerHelper
import com.lp.diary.time.lock.feature.summary.PhotoFile as DiarySummaryItem
import com.lp.diary.time.lock.feature.summary.LoadSummaryTask
import com.lp.diary.time.lock.feature.summary.SummaryActivity
import com.lp.diary.time.lock.feature.summary.PhotoAdapter as SummaryHolder
import com.lp.diary.time.lock.feature.summary.SummaryMarker as SummaryItem
import com.lp.diary.time.lock.feature.sync.DuplicateSnapshotException
import com.lp.diary.time.lock.feature.sync.OpenDiaryEditor
import com.lp.diary.time.lock.feature.sync.SyncErrorBean
import com.lp.diary.time.lock.feature.sync.SyncErrorHelpActivity
import com.lp.diary.time.lock.feature.sync.SyncErrorInfoListException
import com.lp.diary.time.lock.feature.sync.SyncFinalization
import com.lp.diary.time.lock.feature.sync.SyncWorker
import com.lp.diary.time.lock.feature.sync.TemplateItemLabel
import com.lp.diary.time.lock.feature.sync.snapshot.DuplicateSnapshotActivity
import com.lp.diary.time.lock.feature.toolbar.BackgroundMenu
import com.lp.diary.time.lock.feature.toolbar.InputToolBar
import com.lp.diary.time.lock.feature.toolbar.MediaMenu
import com.lp.diary.time.lock.feature.toolbar.ParagraphMenu
import com.lp.diary.time.lock.feature.toolbar.RemoveEffect
import com.lp.diary.time.lock.feature.toolbar.RichTextSizeLevel
import com.lp.diary.time.lock.feature.toolbar.TextBackgroundColorEffect
import com.lp.diary.time.lock.feature.toolbar.TextColorMenu
import com.lp.diary.time.lock.feature.toolbar.TextForegroundColorEffect
import com.lp.diary.time.lock.feature.toolbar.TextSizeEffect
import com.lp.diary.time.lock.feature.toolbar.TextStyleMenu
import com.lp.diary.time.lock.feature.toolbar.TodoMenu
import com.lp.diary.time.lock.feature.toolbar.ToolBarItem
import com.lp.diary.time.lock.feature.topic.TemplateAndTopicActivity
import com.lp.diary.time.lock.feature.topic.TemplateItem
import com.lp.diary.time.lock.feature.topic.TopicItemInfo
import com.lp.diary.time.lock.feature.topic.TopicFragment as TopicPickerDialog
import com.lp.diary.time.lock.feature.topic.TemplateLaunchAction as TopicRefreshCallback
import com.lp.diary.time.lock.feature.topic.TemplateTopicViewModel as TopicSelection
import com.lp.diary.time.lock.feature.trash.RecycleBinActivity
import com.ns.yc.yccustomtextlib.edit.EffectScope
import com.ns.yc.yccustomtextlib.edit.feature.video.RichVideoLayoutView
import com.ns.yc.yccustomtextlib.edit.feature.video.VideoPreviewActivity
import app.textpanel.TextColorData
import colorpanel.TextColorPageView
import common.CommonHelpers as Tools
import app.callbacks2.Closeables as ContextExt
import editormodel.PickResultCallback
import fileopen.FileOpener
import app.common.util.AppContextProvider
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import mediapicker.MediaPicker
import metadata.MetaEntry
import paragraph.ParagraphPageView
import per.goweii.layer.dialog.DialogLayer
import permissioncallback.PermissionResult
import permissioncheck.PermissionChecker
import permissionlist.NotificationPermissions
import permissionrequest.PermissionRequest
import app.common2.PrefsStore as PreferenceStore
import recyclebin.RestoreTask
import recyclebin.SingleRunTask
import records.RecordDeleteTask
import records.RecordPurgeTask
import softinput.SoftInput
import syncconf.SyncOptions
import textstyle.TextStylePageView
import app.theme.ThemeManager
import app.toast.ToastHelper
import videoeditor.VideoEditorHandler
import videohost.VideoHost
import videolistener.VideoClickListener
import app.htmlvideo.SaveVideoTask
import app.util5.AppUtils.Companion as ViewKit
import com.lp.diary.time.lock.feature.chart.ChartViewModel as MoodNumSelection

// Int-tag branches of chart ActionDispatcher that no call site in src/main/java, stubs/ or pending/
// constructs (tags 4, 6, 7, 11, 16, 19, 20, 21, 23, 25, 26, 27 and the final branch, and the kind
// 19 and 26 constructors), moved here verbatim; they name classes that exist nowhere, and
// ActionDispatcher.kt fails on these tags with an error naming this file. Two of them had call
// sites in the first commit, which were rewritten instead: tag 16 was SummaryActivity's observer
// of the diary list (ActionDispatcher(this, 16, decoration), SummaryActivity.kt:58), which
// launched LoadSummaryTask with a chartdata.ChartState, neither of which exists; SummaryActivity
// now observes the list itself and binds it with the first commit's SummaryBinder. The final
// branch was TrashActionHandler's delete button (ActionDispatcher(activity, 29, uuids),
// feature/trash/TrashActionHandler.kt:53), which ran recyclebin.RestoreTask through
// recyclebin.SingleRunTask, neither of which exists; the button now runs the first commit's
// DeleteSelectedTask through the written ExclusiveTaskRunner. This file stays out of the build.

private class ActionDispatcherUnreachedConstructors(receiver: Any?, kind: Int, argument: Any?) {
    /**
     * Builds a kind 19 action with the worker as receiver and the options as argument.
     */
    constructor(worker: SyncWorker, name: String?, options: SyncOptions?) : this(worker, 19, options)

    /**
     * Builds a kind 26 action with the host as receiver and the layout view as argument.
     */
    constructor(host: VideoHost?, view: RichVideoLayoutView?, path: String?) : this(host, 26, view)

}

private fun ActionDispatcher.unreachedBranches(o: Any?): Any? {
        when (kind) {
            4 -> {
                val dialog = o as Dialog
                val uuid = receiver as String
                // GlobalScope lets the delete outlive the dialog and screen. The callback runs
                // right away, without waiting for the delete to finish.
                GlobalScope.launch(Dispatchers.IO, block = RecordDeleteTask(uuid, null))
                dialog.dismiss()
                (argument as () -> Any?).invoke()
            }

            6 -> {
                val callback = argument as Function0<*>
                val onGranted = PendingAction(9, callback)
                val onDenied = PendingAction(10, callback)
                val activity = receiver as Activity
                val sdk = Build.VERSION.SDK_INT
                // Below API 33 there is no runtime notification permission, so the granted path
                // runs at once. Both PendingActions wrap the same callback and differ only by
                // kind.
                if (sdk < 33) {
                    Log.i(
                        "NotificationPermission",
                        Thread.currentThread().name + ":Android 13以下不需要通知权限"
                    )
                    onGranted.invoke()
                } else if (PermissionChecker.isGranted(activity, listOf(*NotificationPermissions.get()))) {
                    Log.i("NotificationPermission", Thread.currentThread().name + ":通知权限已授予")
                    onGranted.invoke()
                } else {
                    Log.i("NotificationPermission", Thread.currentThread().name + ":开始申请通知权限")
                    val request = PermissionRequest(activity)
                    request.permissions(NotificationPermissions.get())
                    // Asked only on API 33+ when the permissions are not already granted. The
                    // result is routed to onGranted or onDenied.
                    request.request(PermissionResult(onGranted, 17, onDenied))
                }
            }

            7 -> {
                val activity = receiver as BaseActivity
                val file = argument as File
                val dialog = o as Dialog
                dialog.dismiss()
                try {
                    FileOpener.open(activity, file)
                } catch (e: ActivityNotFoundException) {
                    ToastHelper.showInfo(activity.getString(2131953608), false)
                }
            }

            11 -> {
                val host = (receiver as MetaLayoutView).editorHost
                // Nothing happens when the view has no editor host.
                if (host != null) {
                    val entry = argument as MetaEntry
                    val activity = com.dylanc.longan.topActivity
                    val editor = host.activity as DiaryEditorActivity
                    DialogHelper.showForEntry(activity, ActionCall(editor, 25, entry))
                }
            }

            16 -> {
                val list = o as List<*>
                Tools.logThread(
                    Thread.currentThread().name,
                    ":日记list发生变化 showListObserver observe", "ChartViewModel"
                )
                val activity = receiver as SummaryActivity
                val scope = activity.lifecycleScope
                val state = argument as ChartState
                // lifecycleScope cancels the load when the activity is destroyed.
                scope.launch(block = LoadSummaryTask(activity, state, list, null))
            }

            19 -> {
                val finalization = o as SyncFinalization
                val worker = receiver as SyncWorker
                // The finalization is applied before completing, so complete sees the updated
                // worker state.
                worker.applyFinalization(finalization)
                // The argument is the SyncOptions passed to the SyncWorker constructor and may be
                // null.
                worker.complete(worker.result, argument as SyncOptions?, null)
            }

            20 -> {
                val toolBar = receiver as InputToolBar
                // While the toolbar is locked on its lock target, colour picks are ignored.
                if (!toolBar.isLocked(toolBar.lockTarget)) {
                    val ordinal = toolBar.colorMode.ordinal
                    val colorData = argument as TextColorData
                    val color = colorData.color
                    // Ordinal 0 colours the selected text and ordinal 1 its background. Any other
                    // colour mode throws.
                    when (ordinal) {
                        // 文字颜色
                        0 -> toolBar.richEditor?.applyEffect(
                            TextForegroundColorEffect(color, EffectScope.SELETED)
                        )

                        // 文字背景色
                        1 -> if (colorData.shouldRemove) {
                            // shouldRemove clears the background colour from the selection instead
                            // of applying a colour.
                            toolBar.richEditor?.applyEffect(RemoveEffect(15, EffectScope.SELETED))
                        } else {
                            toolBar.richEditor?.applyEffect(
                                TextBackgroundColorEffect(color, EffectScope.SELETED)
                            )
                        }

                        else -> throw NoWhenBranchMatchedException()
                    }
                }
            }

            21 -> {
                val view = o as ImageView
                val menuType = (argument as ToolBarItem).menuType
                val toolBar = receiver as InputToolBar
                // Tapping the item that is already current does nothing. A different item first
                // closes any open panel; the panel stays up when the new menu has a second page.
                if ((toolBar.currentAdapt as Pair<*, *>?)?.first != view) {
                    if (toolBar.currentAdapt != null) {
                        toolBar.closePanel(!menuType.hasSecondPage, false)
                    }
                    val pair = Pair(view, menuType)
                    // Only menus with keepSelected become current. Other menus act without
                    // changing the selection.
                    if (pair.second.keepSelected) {
                        toolBar.currentAdapt = pair
                    }
                    val controller = toolBar.secondPage
                    if (controller != null) {
                        val hasSecondPage = pair.second.hasSecondPage
                        val listener = controller.richEditor
                        if (hasSecondPage) {
                            val binding = controller.binding
                            // The container is cleared before adding, so it holds at most one
                            // page. A menu type not matched below leaves it empty and keeps the
                            // previous title.
                            binding.secondPagesContainer.removeAllViews()
                            val second = pair.second
                            val activity = controller.activity
                            val container: ViewGroup = binding.secondPagesContainer
                            val title = binding.secondPagesTitle
                            if (second is BackgroundMenu) {
                                val page = BackgroundPageView(activity, controller.editorModel)
                                page.setToolsListener(listener)
                                title.text = page.getTitleName()
                                container.addView(page)
                            } else if (second is TextColorMenu) {
                                val page = TextColorPageView(activity, controller.styleConfig)
                                page.setToolsListener(listener)
                                title.text = page.getTitleName()
                                container.addView(page)
                            } else {
                                val editContent = binding.editContent
                                if (second is TextStyleMenu) {
                                    val page = TextStylePageView(
                                        activity, controller.styleConfig, editContent,
                                        controller.editorSession, controller.editorModel
                                    )
                                    page.setToolsListener(listener)
                                    title.text = page.getTitleName()
                                    container.addView(page)
                                } else if (second is ParagraphMenu) {
                                    val page = ParagraphPageView(
                                        activity, controller.styleConfig, editContent,
                                        controller.editorSession, controller.editorModel
                                    )
                                    page.setToolsListener(listener)
                                    title.text = page.getTitleName()
                                    container.addView(page)
                                } else if (second is TodoMenu) {
                                    val page = TodoListPageView(activity)
                                    page.setToolsListener(listener)
                                    title.text = page.getTitleName()
                                    container.addView(page)
                                }
                            }
                            // 二级面板未显示时展开面板并收起软键盘
                            if (!controller.isShown()) {
                                val panel = binding.secondPagesPannel
                                if (!controller.isShown()) {
                                    ViewKit.show(panel)
                                }
                                SoftInput.hide(binding.root)
                            }
                        } else {
                            // Menus without a second page close the panel. Only MediaMenu then
                            // opens the image/video picker.
                            controller.close()
                            val second = pair.second
                            if (second is MediaMenu) {
                                val editorActivity = listener.host as DiaryEditorActivity
                                MediaPicker.pick(
                                    editorActivity,
                                    MediaPickerHelper.PickerType.IMAGE_VIDEO,
                                    PickResultCallback(editorActivity, 8)
                                )
                            }
                        }
                    }
                }
            }

            23 -> {
                val activity = receiver as TemplateAndTopicActivity
                val adapter = argument as com.drake.brv.BindingAdapter
                val infos = o as List<TemplateInfo>?
                val items = infos!!.map { TemplateItem(it) }
                activity.templateItems = items
                val message = Tools.concat(
                    "LiveData emit -> ",
                    items.joinToString(" | ", transform = TemplateItemLabel(14)),
                    "content"
                )
                com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", message, "TemplateDrag")
                // templateItems is updated before the adapter receives the same list.
                adapter.g(items)
            }

            25 -> {
                val layout = receiver as RichVideoLayoutView
                val videoPath = layout.videoPath
                // Clicks on a layout with no video path are dropped.
                if (videoPath != null) {
                    val listener = argument as VideoClickListener?
                    listener?.onVideoClick(layout, videoPath, true)
                }
            }

            26 -> {
                // Only a true result attaches the video, and only when a host exists.
                if (o as Boolean) {
                    val host = receiver as VideoHost?
                    if (host != null) {
                        val layout = argument as RichVideoLayoutView
                        (host.handler as VideoEditorHandler).attachVideo(layout)
                    }
                }
            }

            27 -> {
                val activity = argument as VideoPreviewActivity
                val path = receiver as String?
                if (path != null) {
                    MainScope().launch {
                        try {
                            SaveVideoTask(path, activity, path).run()
                        } catch (e: Exception) {
                            activity.launchVideoPreview(path)
                        }
                    }
                }
            }

            else -> {
                // The dialog is dismissed even when a restore is already running.
                val dialog = o as Dialog
                dialog.dismiss()
                val activity = receiver as RecycleBinActivity
                val restore = RestoreTask(argument as List<*>, activity, null)
                // 避免重复执行
                if (!activity.isProcessing) {
                    // The flag is set before launching, so a second tap in the meantime starts no
                    // second restore.
                    activity.isProcessing = true
                    MainScope().launch(block = SingleRunTask(restore, activity, null))
                }
            }
        }
        return Unit
}
