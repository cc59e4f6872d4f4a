/*
 * Reacts to many different UI callbacks through one function object. The integer `kind` picks the
 * branch, `receiver` and `argument` carry the values captured when the object was built, and `o`
 * is the value passed when it fires. Each branch casts these three values to the types it expects,
 * so a mismatch throws ClassCastException, and a kind with no branch fails through `error`.
 * Branches save preferences, start activities or coroutines, style dialog and list views, or
 * record backup-storage details, and every branch returns Unit. The private extensions at the end
 * give library calls the names the branches use.
 */
package com.lp.diary.time.lock.feature.chart

import challengecheck.ActionCall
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
import app.databinding.HomeBinding as GuideBinding
import challengecheck.ChallengeCheck
import challengetask.ChallengeQueryTask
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
import com.lp.diary.time.lock.feature.home.HomeViewModel as HomeGuide
import com.lp.diary.time.lock.feature.panel.todo.TodoListPageView
import com.lp.diary.time.lock.feature.picker.MediaPickerHelper
import com.lp.diary.time.lock.feature.summary.PhotoFile as DiarySummaryItem
import com.lp.diary.time.lock.feature.summary.SummaryActivity
import com.lp.diary.time.lock.feature.summary.PhotoAdapter as SummaryHolder
import com.lp.diary.time.lock.feature.summary.SummaryMarker as SummaryItem
import com.lp.diary.time.lock.feature.sync.DuplicateSnapshotException
import com.lp.diary.time.lock.feature.sync.OpenDiaryEditor
import com.lp.diary.time.lock.feature.sync.SyncErrorBean
import com.lp.diary.time.lock.feature.sync.SyncErrorHelpActivity
import com.lp.diary.time.lock.feature.sync.SyncErrorInfoListException
import com.lp.diary.time.lock.feature.sync.SyncWorker
import com.lp.diary.time.lock.feature.sync.snapshot.DuplicateSnapshotActivity
import com.lp.diary.time.lock.feature.toolbar.InputToolBar
import com.lp.diary.time.lock.feature.toolbar.RemoveEffect
import com.lp.diary.time.lock.feature.toolbar.RichTextSizeLevel
import com.lp.diary.time.lock.feature.toolbar.TextBackgroundColorEffect
import com.lp.diary.time.lock.feature.toolbar.TextForegroundColorEffect
import com.lp.diary.time.lock.feature.toolbar.TextSizeEffect
import com.lp.diary.time.lock.feature.toolbar.ToolBarItem
import com.lp.diary.time.lock.feature.topic.TemplateAndTopicActivity
import com.lp.diary.time.lock.feature.topic.TopicItemInfo
import com.lp.diary.time.lock.feature.topic.TopicFragment as TopicPickerDialog
import com.lp.diary.time.lock.feature.topic.TemplateLaunchAction as TopicRefreshCallback
import com.lp.diary.time.lock.feature.topic.TemplateTopicViewModel as TopicSelection
import com.lp.diary.time.lock.feature.trash.RecycleBinActivity
import com.ns.yc.yccustomtextlib.edit.EffectScope
import com.ns.yc.yccustomtextlib.edit.feature.video.RichVideoLayoutView
import com.ns.yc.yccustomtextlib.edit.feature.video.VideoPreviewActivity
import app.textpanel.TextColorData
import common.CommonHelpers as Tools
import app.callbacks2.Closeables as ContextExt
import app.common.util.AppContextProvider
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import per.goweii.layer.dialog.DialogLayer
import app.common2.PrefsStore as PreferenceStore
import records.RecordPurgeTask
import app.theme.ThemeManager
import app.toast.ToastHelper
import app.htmlvideo.SaveVideoTask
import app.util5.AppUtils.Companion as ViewKit
import com.lp.diary.time.lock.feature.chart.ChartViewModel as MoodNumSelection

/**
 * 代表实现了Function1的对象
 */
class ActionDispatcher(
    @JvmField val receiver: Any?,
    @JvmField val kind: Int,
    @JvmField val argument: Any?
) : (Any?) -> Any? {

    /**
     * The branches share no state with each other. The only state they touch outside the object is
     * the preference store, the session's preview ratio, the sync error list and the worker's
     * storage details.
     */
    override fun invoke(o: Any?): Any? {
        when (kind) {
            0 -> {
                // Tag 0: the spinner index becomes the chart's time range, and the bar is redrawn
                // only if it already holds a mood map.
                val value = o as Int
                val selection = receiver as MoodNumSelection
                selection.select(value)
                val bar = argument as TagMoodNumBar
                val map = bar.moodMap
                if (map != null) {
                    bar.render(map, selection)
                }
            }

            // Tag 1: option 1 goes through the call below with the file path and a name stamped
            // with the current time, option 2 shares the file directly, and any other option does
            // nothing.
            1 -> {
                val option = o as Int
                val activity = receiver as AppCompatActivity
                val file = argument as File
                if (option != 1) {
                    if (option == 2) {
                        shareImage(activity, file)
                    }
                } else {
                    try {
                        D1_2.C(activity, file.absolutePath, "Diary_" + System.currentTimeMillis())
                        // The toast is shown only when the call above returned without throwing.
                        // Any exception skips it and falls through to sharing.
                        ToastHelper.showInfo(androidx.work.impl.model.f.k(2131953580), false)
                    } catch (e: Exception) {
                        // 保存到相册失败时改为分享
                        shareImage(activity, file)
                    }
                }
            }

            2 -> {
                // Tag 2: a false answer leaves the screen as it is. A true one passes the
                // exception itself as an extra to the duplicate-snapshot screen.
                if (o as Boolean) {
                    val context: Context = receiver as AppCompatActivity
                    val exception = argument as DuplicateSnapshotException
                    val intent = Intent(context, DuplicateSnapshotActivity::class.java)
                    intent.putExtra("extra_exception", exception)
                    context.startActivity(intent)
                }
            }

            3 -> {
                // Tag 3: restyles the dialog's content view with the current theme's card, text
                // and accent colors, and shows the message held in `receiver`.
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
                // `post` queues the task on the view's message queue, so it runs after the current
                // pass and not during this setup.
                anchor.post(G_2(activity, 22, container))
                container.findViewById<TextView>(2131362084)
                    .setTextColor(ThemeManager.getCurrentTheme().adjustColor(ThemeManager.getCurrentTheme().getAccentColor()))
            }

            5 -> {
                // Tag 5: `o` indexes the list of ratio options. For example, options [1, 2, 3]
                // with index 2 give ratio 3. An index outside the list throws.
                val index = o as Int
                val ratio = ((receiver as List<*>)[index] as Number).toInt()
                // The ratio is written both to preferences, so it persists, and to the in-memory
                // field, so it applies now; then the caller's refresh callback runs.
                preferenceStore().putInt(ratio, "IMG_ITEM_PREVIEW_RATIO_STYLE")
                ViewKit.imagePreviewRatio = ratio
                (argument as () -> Any?).invoke()
            }

            8 -> {
                val dialog = o as Dialog
                val uuid = receiver as String
                // Tag 8: the purge runs on the IO dispatcher in GlobalScope, so dismissing the
                // dialog does not cancel it. The refresh callback below runs at once, without
                // waiting for the purge to finish.
                GlobalScope.launch(Dispatchers.IO, block = RecordPurgeTask(uuid, null))
                dialog.dismiss()
                (argument as TopicRefreshCallback).invoke()
            }

            9 -> {
                val style = receiver as DiaryPageStyle
                // Tag 9: the chosen style id is saved first so that the version bump and the list
                // refresh both see the new choice.
                preferenceStore().putString("DIARY_PAGE_STYLE_V1", style.id)
                DiaryPageStyleSettings.reload()
                (argument as DiaryPageStyleActivity).refreshStyles()
            }

            10 -> {
                val dialog = o as Dialog
                // Tag 10: the picker lives in a shared reference cell filled in elsewhere. If it
                // is still empty, this throws UninitializedPropertyAccessException.
                val picker = (receiver as Ref.ObjectRef<*>).element
                    ?: throw UninitializedPropertyAccessException("lateinit property picker has not been initialized")
                // The time is read before the dialog is dismissed, and the callback then receives
                // it in milliseconds.
                val millisecond = (picker as DateTimePicker).getMillisecond()
                dialog.dismiss()
                (argument as (Long) -> Any?).invoke(millisecond)
            }

            12 -> {
                val activity = receiver as AppCompatActivity
                val scope = argument as CoroutineScope
                // Tag 12: the activity and the caller's scope are wrapped as a tag-18 ActionCall,
                // which the challenge check takes as its first argument.
                val action = ActionCall(scope, 18, activity)
                val keys = DayNumChallengetKeys.CHALLENGE1_3D_SPRING_THEME
                val currentTimeMillis = System.currentTimeMillis()
                val sortIndex = keys.sortIndex
                val check = ChallengeCheck(action, activity, currentTimeMillis, keys)
                // The query runs on a fresh MainScope and is given the challenge key's sort index.
                MainScope().launch(block = ChallengeQueryTask(check, sortIndex, null))
            }

            13 -> {
                val scope = MainScope()
                val activity = receiver as AppCompatActivity
                val driveType = argument as DriveType
                // Tag 13: the drive switch runs as a coroutine on a new MainScope that nothing
                // here cancels.
                scope.launch(block = DriveSwitchTask(activity, driveType, null))
            }

            14 -> {
                val guide = receiver as HomeGuide
                val guideView = guide.guideView
                // Tag 14: only a reminder bar that exists and is VISIBLE is refreshed. A null or
                // hidden bar is left alone.
                if (guideView != null && guideView.visibility == View.VISIBLE) {
                    guide.update(argument as GuideBinding)
                }
            }

            15 -> {
                val item = receiver as SummaryItem
                // Tag 15: only diary entries of this subtype offer deletion, and the branch needs
                // both an AppCompatActivity found from the holder's context and a non-null diary
                // id.
                if (item is DiarySummaryItem) {
                    val activity = ContextExt.findActivity((argument as SummaryHolder).context) as? AppCompatActivity
                    if (activity != null) {
                        val id = item.diary.id
                        if (id != null) {
                            // The id is narrowed to Int because DeleteDiaryAction takes it in that
                            // form.
                            val diaryId = id.toInt()
                            val title = androidx.work.impl.model.f.k(2131952668)
                            // The confirm dialog is drawn in the resource color, and
                            // DeleteDiaryAction runs as its confirm action.
                            DialogHelper.showConfirm(
                                ResColors.color(2131100808), activity,
                                DeleteDiaryAction(activity, diaryId, 1), title
                            )
                        }
                    }
                }
            }

            17 -> {
                val error = receiver as SyncErrorBean
                val scope = MainScope()
                val activity = argument as SyncErrorHelpActivity
                // Tag 17: opens the editor for the failed diary's uuid inside a coroutine on a new
                // MainScope.
                scope.launch { OpenDiaryEditor(error.uuid, activity).run() }
            }

            18 -> {
                // Tag 18: the error list goes through a static field, not the intent, and it is
                // set before the activity starts.
                SyncErrorHelpActivity.errorList = (receiver as SyncErrorInfoListException).syncErrorBeanList
                val bundle = W1_2.x()
                val activity = argument as AppCompatActivity
                val intent = Intent(activity, SyncErrorHelpActivity::class.java).putExtras(bundle)
                activity.startActivity(intent)
                // Only the backup screen closes itself after opening the help screen. Any other
                // caller stays on the back stack.
                if (activity is BackupActivity) {
                    activity.finish()
                }
            }

            22 -> {
                val toolBar = receiver as InputToolBar
                // Tag 22: nothing happens while the toolbar's lock target is locked. When it is
                // unlocked, the size item is selected even if there is no editor to apply the
                // effect to.
                if (!toolBar.isLocked(toolBar.lockTarget)) {
                    toolBar.richEditor?.applyEffect(
                        TextSizeEffect(argument as RichTextSizeLevel, EffectScope.SELETED)
                    )
                    toolBar.selectItem(toolBar.textSizeView)
                }
            }

            24 -> {
                val holder = o as com.drake.brv.BindingAdapter.BindingViewHolder
                // Tag 24: binds one topic row. The card's checked style mirrors whether the shared
                // selection already contains this topic.
                val info = holder.c() as TopicItemInfo
                val card = holder.itemView.findViewById<MaterialCardView>(2131362715)
                val title = holder.itemView.findViewById<TextView>(2131362240)
                val selection = argument as TopicSelection
                val contains = selection.selected.contains(info)
                val pickerDialog = receiver as TopicPickerDialog
                TopicPickerDialog.applyCheckedStyle(card, title, contains)
                // The click goes through the debounced handler, and the tag-4 toggle action
                // receives the card and title so that it can restyle them.
                ViewKit.onClick(
                    holder.itemView.findViewById<View>(2131362733),
                    TopicToggleAction(selection, info, pickerDialog, card, title, 4)
                )
                holder.itemView.findViewById<TextView>(2131362240).text = info.name
            }

            28 -> {
                val exception = o as Exception?
                val storage = exception as? InsufficientBackupStorage
                // Tag 28: details that the worker's own storage exception carries take priority
                // over any estimate made here.
                var details: BackupSpaceDetails? = storage?.details
                if (details == null) {
                    // If there are no such details, the worker gets an estimate only for a
                    // no-space error, and any other failure clears the details to null.
                    details = if (ContextExt.isNoSpaceError(exception)) {
                        val file = argument as File
                        val length = file.length()
                        val fileLength = file.length()
                        // 预留至少 64MB 或文件大小 10% 的空间，相加时防止溢出
                        val margin = Math.max(67108864L, fileLength / 10).coerceAtLeast(0L)
                        // When the sum would pass Long.MAX_VALUE, the required size is capped at
                        // Long.MAX_VALUE instead of wrapping to a negative value.
                        val required = if (fileLength <= Long.MAX_VALUE - margin) fileLength + margin else Long.MAX_VALUE
                        BackupSpaceDetails(length, required, 0L)
                    } else {
                        null
                    }
                }
                (receiver as LocalBackupWorker).storageDetails = details
                // The log runs on every path, null exception included. With a null exception,
                // string concatenation prints "null" for the message.
                Log.e(
                    "LocalBackup",
                    Thread.currentThread().name + ":Save failed localizedMessage:" + exception?.localizedMessage
                )
            }

            else -> error("tag $kind: unreached, see ActionDispatcherUnreached.kt")
        }
        // Every branch that returns does so with Unit, so callers of this function type receive no
        // result.
        return Unit
    }

    private fun shareImage(activity: AppCompatActivity, file: File) {
        val packageName = AppProvider.getApplication().packageName
        // The provider authority is the application's package name, so FileProvider throws
        // IllegalArgumentException unless a provider with that authority is declared.
        val uri = FileProvider.getUriForFile(activity, packageName, File(file.absolutePath))
        // The chooser is built on the library's top activity, not on the activity passed in.
        val builder = ShareCompat.IntentBuilder(com.dylanc.longan.topActivity)
        builder.setType("image/*")
        builder.intent.putExtra(Intent.EXTRA_TEXT, null as CharSequence?)
        builder.setStream(uri)
        builder.setChooserTitle(null as CharSequence?)
        builder.startChooser()
    }

    private fun preferenceStore(): PreferenceStore.Companion {
        // The store is created and its preferences opened only on first use. Later calls reuse the
        // same instance and go straight to the companion.
        if (PreferenceStore.instance == null) {
            val context = AppContextProvider.context
            val store = PreferenceStore(17)
            PreferenceStore.preferences =
                Tools.openPreferences(0, context.applicationContext, context.packageName, "_preferences")
            PreferenceStore.instance = store
        }
        return PreferenceStore.Companion
    }
}

/** Tag 0: the spinner's pick is the weather/mood bar's time range. */
private fun MoodNumSelection.select(range: Int) = setWeatherTimeRange(range)

/**
 * This helper only renames `logPrefixed`, keeping its argument order.
 */
private fun Tools.logThread(thread: String?, message: String, tag: String) = logPrefixed(thread, message, tag)

/**
 * This helper only renames `joinText` and passes its arguments unchanged.
 */
private fun Tools.concat(prefix: String, value: String?, name: String) = joinText(prefix, value, name)

/**
 * Resolves a color resource id through the color helper, as tag 15's dialog needs.
 */
private fun ResColors.color(resId: Int) = getColor(resId)

/**
 * The confirm callback and message are passed through unchanged, and the color comes first, as tag
 * 15 calls it.
 */
private fun DialogHelper.showConfirm(color: Int, activity: Activity, onConfirm: () -> Any?, message: CharSequence?) =
    showColoredDialog(color, activity, onConfirm, message)

/** Tag 24: the topics picked so far, shared through the activity's view model. */
private val TopicSelection.selected: List<*> get() = items

/**
 * Tag 24 uses this to style the card and title for the checked or unchecked state.
 */
private fun TopicPickerDialog.Companion.applyCheckedStyle(card: MaterialCardView, title: TextView, checked: Boolean) =
    applyColors(card, title, checked)

/**
 * This is the debounced click registration that tag 24 uses for the topic row.
 */
private fun ViewKit.onClick(view: View, action: (Any?) -> Any?) = setDefaultDebouncedClick(view, action)

/** A topic row shows the topic's text. */
private val TopicItemInfo.name: String get() = content

/** Tag 5: the image preview ratio the current session uses. */
private var ViewKit.imagePreviewRatio: Int
    get() = app.util7.AppUtils.img_item_preview_ratio_style
    set(value) {
        // The value lives in a field of `app.util7.AppUtils`. The extension's receiver is not
        // used, so every caller shares that single field.
        app.util7.AppUtils.img_item_preview_ratio_style = value
    }

/** Tag 9: readers of the page style see the new id (DiaryPageStyleActivity.selectPageStyle does the same). */
private fun DiaryPageStyleSettings.reload() = bumpVersion()

/** Tag 14: the home screen's backup reminder bar, shown while diaries wait for a backup. */
private val HomeGuide.guideView: View? get() = backupReminderBar

/** Tag 14: a changed diary list refreshes the reminder (its unbacked count, or takes it down). */
private fun HomeGuide.update(binding: GuideBinding) {
    // When the binding's context does not resolve to an AppCompatActivity, the refresh is dropped
    // without error.
    val activity = ContextExt.findActivity(binding.root.context) as? AppCompatActivity ?: return
    // Because the display runs in the activity's lifecycleScope, it is cancelled when that
    // activity is destroyed.
    activity.lifecycleScope.launch { com.lp.diary.time.lock.feature.home.BackupReminderDisplay(this@update, activity, binding).show() }
}
