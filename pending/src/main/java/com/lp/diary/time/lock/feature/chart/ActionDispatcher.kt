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
import appkit.AppProvider
import appkit.ResColors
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
import com.lp.diary.time.lock.feature.backup.BackupSpaceDetails
import com.lp.diary.time.lock.feature.backup.InsufficientBackupStorage
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupWorker
import com.lp.diary.time.lock.feature.challenge.DayNumChallengetKeys
import com.lp.diary.time.lock.feature.dialog.DeleteDiaryAction
import com.lp.diary.time.lock.feature.dialog.DialogHelper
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
import com.lp.diary.time.lock.feature.summary.DiarySummaryItem
import com.lp.diary.time.lock.feature.summary.LoadSummaryTask
import com.lp.diary.time.lock.feature.summary.SummaryActivity
import com.lp.diary.time.lock.feature.summary.SummaryHolder
import com.lp.diary.time.lock.feature.summary.SummaryItem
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
import com.lp.diary.time.lock.feature.topic.TopicPickerDialog
import com.lp.diary.time.lock.feature.topic.TopicRefreshCallback
import com.lp.diary.time.lock.feature.topic.TopicSelection
import com.lp.diary.time.lock.feature.trash.RecycleBinActivity
import com.ns.yc.yccustomtextlib.edit.EffectScope
import com.ns.yc.yccustomtextlib.edit.feature.video.RichVideoLayoutView
import com.ns.yc.yccustomtextlib.edit.feature.video.VideoPreviewActivity
import app.textpanel.TextColorData
import colorpanel.TextColorPageView
import common.Tools
import confirm.ConfirmCallback
import ctx.ContextExt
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
import prefs.PreferenceStore
import ratio.RatioChangedCallback
import recyclebin.RestoreTask
import recyclebin.SingleRunTask
import records.RecordDeleteTask
import records.RecordPurgeTask
import softinput.SoftInput
import syncconf.SyncOptions
import textstyle.TextStylePageView
import app.theme.ThemeManager
import timepick.TimePickedCallback
import app.toast.ToastHelper
import videoeditor.VideoEditorHandler
import videohost.VideoHost
import videolistener.VideoClickListener
import app.htmlvideo.SaveVideoTask
import viewkit.ViewKit

/**
 * 代表实现了Function1的对象
 */
class ActionDispatcher(
    @JvmField val receiver: Any?,
    @JvmField val kind: Int,
    @JvmField val argument: Any?
) : (Any?) -> Any? {

    /**
     * Builds a kind 19 action with the worker as receiver and the options as argument.
     */
    constructor(worker: SyncWorker, name: String?, options: SyncOptions?) : this(worker, 19, options)

    /**
     * Builds a kind 26 action with the host as receiver and the layout view as argument.
     */
    constructor(host: VideoHost?, view: RichVideoLayoutView?, path: String?) : this(host, 26, view)

    /**
     * Dispatches on kind. receiver, argument and o must have the types each branch casts to, or a
     * ClassCastException is thrown. Any kind outside 0..28 takes the final branch. Always returns
     * Unit.
     */
    override fun invoke(o: Any?): Any? {
        when (kind) {
            0 -> {
                val value = o as Int
                val selection = receiver as MoodNumSelection
                selection.select(value)
                val bar = argument as TagMoodNumBar
                val map = bar.moodMap
                if (map != null) {
                    // The selection is updated even when no mood map is loaded yet. Rendering
                    // waits until one exists.
                    bar.render(map, selection)
                }
            }

            1 -> {
                val option = o as Int
                val activity = receiver as AppCompatActivity
                val file = argument as File
                // Option 1 saves to the gallery and falls back to sharing if saving throws. Option
                // 2 shares directly, and any other value does nothing.
                if (option != 1) {
                    if (option == 2) {
                        shareImage(activity, file)
                    }
                } else {
                    try {
                        // The current time in milliseconds makes each saved name distinct.
                        D1_2.C(activity, file.absolutePath, "Diary_" + System.currentTimeMillis())
                        ToastHelper.showInfo(androidx.work.impl.model.f.k(2131953580), false)
                    } catch (e: Exception) {
                        // 保存到相册失败时改为分享
                        shareImage(activity, file)
                    }
                }
            }

            2 -> {
                if (o as Boolean) {
                    val context: Context = receiver as AppCompatActivity
                    val exception = argument as DuplicateSnapshotException
                    val intent = Intent(context, DuplicateSnapshotActivity::class.java)
                    intent.putExtra("extra_exception", exception)
                    context.startActivity(intent)
                }
            }

            3 -> {
                val layer = o as DialogLayer
                val container = layer.R_4().f() as ViewGroup
                container.findViewById<MaterialCardView>(2131362144)
                    .setCardBackgroundColor(ThemeManager.getCurrentTheme().getCardColor())
                container.findViewById<ImageView>(2131362625).setImageResource(2131231127)
                val message = container.findViewById<TextView>(2131363687)
                message.text = receiver as String
                message.setTextColor(ThemeManager.getCurrentTheme().getTextColor())
                val anchor = container.findViewById<View>(2131362249)
                val activity = argument as Activity
                // Posting defers the work until the anchor has been attached and laid out.
                anchor.post(G_2(activity, 22, container))
                container.findViewById<TextView>(2131362084)
                    .setTextColor(ThemeManager.getCurrentTheme().adjustColor(ThemeManager.getCurrentTheme().getAccentColor()))
            }

            4 -> {
                val dialog = o as Dialog
                val uuid = receiver as String
                // GlobalScope lets the delete outlive the dialog and screen. The callback runs
                // right away, without waiting for the delete to finish.
                GlobalScope.launch(Dispatchers.IO, block = RecordDeleteTask(uuid, null))
                dialog.dismiss()
                (argument as ConfirmCallback).invoke()
            }

            5 -> {
                val index = o as Int
                // o indexes into the receiver list, and an out-of-range index throws.
                val ratio = ((receiver as List<*>)[index] as Number).toInt()
                // Persisted for later launches and also written to ViewKit so the current session
                // uses it at once.
                preferenceStore().putInt(ratio, "IMG_ITEM_PREVIEW_RATIO_STYLE")
                ViewKit.imagePreviewRatio = ratio
                (argument as RatioChangedCallback).invoke()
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

            8 -> {
                val dialog = o as Dialog
                val uuid = receiver as String
                // Same pattern as the delete. The purge runs on IO in GlobalScope and the refresh
                // callback does not wait for it.
                GlobalScope.launch(Dispatchers.IO, block = RecordPurgeTask(uuid, null))
                dialog.dismiss()
                (argument as TopicRefreshCallback).invoke()
            }

            9 -> {
                val style = receiver as DiaryPageStyle
                // Settings are reloaded after the write so refreshStyles sees the new id.
                preferenceStore().putString("DIARY_PAGE_STYLE_V1", style.id)
                DiaryPageStyleSettings.reload()
                (argument as DiaryPageStyleActivity).refreshStyles()
            }

            10 -> {
                val dialog = o as Dialog
                val picker = (receiver as Ref.ObjectRef<*>).element
                    ?: throw UninitializedPropertyAccessException("lateinit property picker has not been initialized")
                // The time is read before dismissing so the picker's value is taken while the
                // dialog is still up.
                val millisecond = (picker as DateTimePicker).getMillisecond()
                dialog.dismiss()
                (argument as TimePickedCallback).invoke(millisecond)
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

            12 -> {
                val activity = receiver as AppCompatActivity
                val scope = argument as CoroutineScope
                val action = ActionCall(scope, 18, activity)
                val keys = DayNumChallengetKeys.CHALLENGE1_3D_SPRING_THEME
                val currentTimeMillis = System.currentTimeMillis()
                val sortIndex = keys.sortIndex
                val check = ChallengeCheck(action, activity, currentTimeMillis, keys)
                // The check is stamped with the current time and queried by the challenge key's
                // sortIndex.
                MainScope().launch(block = ChallengeQueryTask(check, sortIndex, null))
            }

            13 -> {
                val scope = MainScope()
                val activity = receiver as AppCompatActivity
                val driveType = argument as DriveType
                // The switch runs in a fresh MainScope, not in the activity's lifecycle scope.
                scope.launch(block = DriveSwitchTask(activity, driveType, null))
            }

            14 -> {
                val guide = receiver as HomeGuide
                val guideView = guide.guideView
                if (guideView != null && guideView.visibility == View.VISIBLE) {
                    // The guide is refreshed only while its view is visible.
                    guide.update(argument as GuideBinding)
                }
            }

            15 -> {
                val item = receiver as SummaryItem
                // Only diary items with a non-null id whose holder context resolves to an
                // AppCompatActivity get the delete confirmation.
                if (item is DiarySummaryItem) {
                    val activity = ContextExt.findActivity((argument as SummaryHolder).context) as? AppCompatActivity
                    if (activity != null) {
                        val id = item.diary.id
                        if (id != null) {
                            val diaryId = id.toInt()
                            val title = androidx.work.impl.model.f.k(2131952668)
                            DialogHelper.showConfirm(
                                ResColors.color(2131100808), activity,
                                DeleteDiaryAction(activity, diaryId, 1), title
                            )
                        }
                    }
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

            17 -> {
                val error = receiver as SyncErrorBean
                val scope = MainScope()
                val activity = argument as SyncErrorHelpActivity
                // A new MainScope is used, so opening the editor is not tied to the activity
                // lifecycle.
                scope.launch { OpenDiaryEditor(error.uuid, activity).run() }
            }

            18 -> {
                // The error list goes through a static field, so it must be set before the
                // activity starts.
                SyncErrorHelpActivity.errorList = (receiver as SyncErrorInfoListException).syncErrorBeanList
                val bundle = W1_2.x()
                val activity = argument as AppCompatActivity
                val intent = Intent(activity, SyncErrorHelpActivity::class.java).putExtras(bundle)
                activity.startActivity(intent)
                // Only BackupActivity is closed after opening the help screen. Other callers stay
                // on the back stack.
                if (activity is BackupActivity) {
                    activity.finish()
                }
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
                if ((toolBar.currentAdapt as Any?) != view) {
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

            22 -> {
                val toolBar = receiver as InputToolBar
                // While locked, the size pick is ignored. Otherwise the effect is applied before
                // the size view is marked selected.
                if (!toolBar.isLocked(toolBar.lockTarget)) {
                    toolBar.richEditor?.applyEffect(
                        TextSizeEffect(argument as RichTextSizeLevel, EffectScope.SELETED)
                    )
                    toolBar.selectItem(toolBar.textSizeView)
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

            24 -> {
                val holder = o as com.drake.brv.BindingAdapter.BindingViewHolder
                val info = holder.c() as TopicItemInfo
                val card = holder.itemView.findViewById<MaterialCardView>(2131362715)
                val title = holder.itemView.findViewById<TextView>(2131362240)
                val selection = argument as TopicSelection
                val contains = selection.selected.contains(info)
                val pickerDialog = receiver as TopicPickerDialog
                // The card style reflects whether the topic is currently in the selection.
                TopicPickerDialog.applyCheckedStyle(card, title, contains)
                ViewKit.onClick(
                    holder.itemView.findViewById<View>(2131362733),
                    TopicToggleAction(selection, info, pickerDialog, card, title, 4)
                )
                holder.itemView.findViewById<TextView>(2131362240).text = info.name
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
                    try {
                        MainScope().launch { SaveVideoTask(path, activity, path).run() }
                    } catch (e: Exception) {
                        activity.launchVideoPreview(path)
                    }
                }
            }

            28 -> {
                val exception = o as Exception?
                val storage = exception as? InsufficientBackupStorage
                // Details carried by InsufficientBackupStorage take priority. They are estimated
                // from the file only for a no-space error, and any other failure or a null
                // exception leaves them null.
                var details: BackupSpaceDetails? = storage?.details
                if (details == null) {
                    // A file that does not exist reports length 0, which gives required = 64 MiB.
                    details = if (ContextExt.isNoSpaceError(exception)) {
                        val file = argument as File
                        val length = file.length()
                        val fileLength = file.length()
                        // 预留至少 64MB 或文件大小 10% 的空间，相加时防止溢出
                        val margin = Math.max(67108864L, fileLength / 10).coerceAtLeast(0L)
                        // The comparison keeps fileLength + margin from wrapping to a negative
                        // value. When the sum would exceed Long.MAX_VALUE, required is capped at
                        // Long.MAX_VALUE.
                        val required = if (fileLength <= Long.MAX_VALUE - margin) fileLength + margin else Long.MAX_VALUE
                        BackupSpaceDetails(length, required, 0L)
                    } else {
                        null
                    }
                }
                (receiver as LocalBackupWorker).storageDetails = details
                Log.e(
                    "LocalBackup",
                    Thread.currentThread().name + ":Save failed localizedMessage:" + exception?.localizedMessage
                )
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

    /**
     * The FileProvider authority is the application package name, so it must match the provider's
     * declared authority or getUriForFile throws.
     */
    private fun shareImage(activity: AppCompatActivity, file: File) {
        val packageName = AppProvider.getApplication().packageName
        val uri = FileProvider.getUriForFile(activity, packageName, File(file.absolutePath))
        val builder = ShareCompat.IntentBuilder(com.dylanc.longan.topActivity)
        builder.setType("image/*")
        // No text or chooser title is set. Only the image stream is shared.
        builder.intent.putExtra(Intent.EXTRA_TEXT, null as CharSequence?)
        builder.setStream(uri)
        builder.setChooserTitle(null as CharSequence?)
        builder.startChooser()
    }

    private fun preferenceStore(): PreferenceStore {
        // The store is created on first use. preferences is assigned before instance, so a
        // non-null instance means preferences were opened.
        if (PreferenceStore.instance == null) {
            val context = AppContextProvider.context
            val store = PreferenceStore(17)
            PreferenceStore.preferences =
                Tools.openPreferences(0, context.applicationContext, context.packageName, "_preferences")
            PreferenceStore.instance = store
        }
        return PreferenceStore.instance!!
    }
}
