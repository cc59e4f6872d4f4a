/*
 * Runs one action of the diary preview screen, chosen by index. Index 0 builds an
 * EditorLayoutHolder, 1 copies the editor text under a daily quota, 2 asks before exiting and 3
 * finishes the activity. Index 4 opens PerActivity, 5 toggles the favorite, 6 edits the current
 * diary and 7 saves and closes. Any other index exports the current diary as a PDF. Actions chain
 * by creating new instances with other indexes, such as the quota dialog leading to 4 and the exit
 * prompt to 3. Only index 0 returns something other than Unit.
 */
package app.callbacks

import app.dialog2.MultiActionLambda
import app.callbacks.ExitConfirmAction
import app.callbacks.CommonDialog
import app.diary.sync.EditorLayoutHolder
import app.feature.AppBridge
import app.common2.PrefsStore
import app.dialog.DialogHelper
import app.util6.ErrorReporter as InitPolicy
import app.common2.DateTimeHelper
import com.google.android.gms.internal.measurement.W1_2
import app.theme.ThemeColors
import app.theme.ThemeManager
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity
import com.lp.diary.time.lock.feature.editor.preview.contentPanel
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.list.PerActivity
import com.lp.diary.time.lock.feature.presenter.ExportType
import com.lp.diary.time.lock.data.record.FunctionRecord
import com.lp.diary.time.lock.feat.cnative.NativeLib
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import androidx.work.impl.model.f
import app.toast.ToastHelper
import app.theme.transition.ThemeTransitionManager
import export.fromJson2
import export.toJson2
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The index is fixed at construction, so each instance always runs the same action.
 */
internal class PreviewActionLambda(
    val activity: DiaryPreviewActivity,
    val index: Int,
) : () -> Any? {
    override operator fun invoke(): Any? {
        return when (index) {
            0 -> EditorLayoutHolder(
                activity.hostActivity(),
                activity.scope,
                activity.binder.contentPanel,
                null,
                null,
                null,
                null,
                null,
            )
            1 -> {
                // The quota is skipped only when the bypass policy and NativeLib's text-formatting
                // check are both true.
                if (!InitPolicy.getInstance().shouldBypassInit().let { bypass ->
                        bypass && NativeLib.isTextFormattingReady()
                    }) {
                    // Daily copy quota; once exceeded the VIP dialog is shown instead of copying
                    var overLimit = false
                    try {
                        // The day key is the current time truncated to the day, as a string, and
                        // is compared with the day stored in the record.
                        val today = DateTimeHelper.truncateToDay(System.currentTimeMillis()).toString()
                        PrefsStore.getInstance()
                        val record = PrefsStore.getString("TODAY_TEXT_COPY_NUM")
                        val obj = if (record != null) record.fromJson2() else null
                        // With no stored record, the first copy of the day is saved with a count
                        // of 1.
                        if (obj == null) {
                            val a2 = (
                                FunctionRecord(today, 1)
                            ).toJson2()
                            PrefsStore.getInstance()
                            PrefsStore.putString("TODAY_TEXT_COPY_NUM", a2)
                        } else {
                            val r = obj
                            // A record from an earlier day is reset to count 1 for today.
                            if (r.day != today) {
                                r.num = 1
                                r.day = today
                                val a3 = r.toJson2()
                                PrefsStore.getInstance()
                                PrefsStore.putString("TODAY_TEXT_COPY_NUM", a3)
                            } else {
                                // Two copies are allowed per day. With a stored count of 1 the
                                // count becomes 2 and the copy goes ahead, while with 2 the check
                                // 3 > 2 sets overLimit and the count stays at 2.
                                if (r.num + 1 > 2) {
                                    overLimit = true
                                } else {
                                    r.num = r.num + 1
                                    val a4 = r.toJson2()
                                    PrefsStore.getInstance()
                                    PrefsStore.putString("TODAY_TEXT_COPY_NUM", a4)
                                }
                            }
                        }
                    } catch (e: Exception) {}
                    if (overLimit) {
                        // Confirming the dialog leads to index 4, which opens PerActivity.
                        val cb = MultiActionLambda(
                            18, PreviewActionLambda(activity, 4)
                        )
                        val s1 = f.k(R.string.copy_dialog_title)
                        val s2 = f.k(R.string.copy_dialog_cont)
                        val theme1 = ThemeTransitionManager.getCurrentTheme() as ThemeColors
                        val theme2 = ThemeTransitionManager.getCurrentTheme() as ThemeColors
                        val color1 = theme1.getTextColor()
                        val s3 = f.k(R.string.go_to_vip_title)
                        val theme3 = ThemeTransitionManager.getCurrentTheme()
                        val navColor = (theme3 as? ThemeColors)
                            ?: ThemeManager.getCurrentTheme()
                        val color2 = navColor.getNavColor()
                        CommonDialog.show(
                            activity, null, null, null, s1, null, s2, color1, s3, color2, null, false, null, false, cb,
                            null, null, 457774,
                        )
                        // Returns before the clipboard code, so nothing is copied over the limit.
                        return Unit
                    }
                }
                // The copy does nothing when no editor view is set, though the quota count has
                // already been raised.
                val copy = activity.editorView
                if (copy != null) {
                    val t = copy.getPlainText()
                    val cm = activity.getSystemService("clipboard") as ClipboardManager
                    val cd = ClipData.newPlainText(f.k(R.string.copy), t)
                    cm.setPrimaryClip(cd)
                    ToastHelper.showSuccess(f.k(R.string.action_copy_done), false)
                }
                Unit
            }
            2 -> {
                // With a noteId of -1 no prompt is shown, and the action does nothing.
                if (activity.noteId != -1) {
                    val host = activity.hostActivity()
                    val id = activity.noteId
                    AppDialogs.showPrompt(
                        host, R.string.exit, false, ExitConfirmAction(
                            id, 3, PreviewActionLambda(activity, 3)
                        )
                    )
                }
                Unit
            }
            3 -> {
                val c = activity
                // The 0, 0 arguments request no transition animation for this finish.
                c.overridePendingTransition(0, 0)
                c.finish()
                Unit
            }
            4 -> {
                val bundle = W1_2.x(*arrayOf<Pair<String, Any?>>())
                activity.startActivity(
                    Intent(activity, PerActivity::class.java)
                        .putExtras(bundle)
                )
                Unit
            }
            5 -> {
                // The toggle runs in activity.scope, and does nothing when no diary is current.
                activity.currentDiary?.let { d ->
                    activity.scope.launch { FavoriteTimeCoroutine(d, activity)() }
                }
                Unit
            }
            6 -> {
                activity.currentDiary?.let { DiaryPreviewActivity.editDiary(activity, it) }
                Unit
            }
            7 -> {
                // Marks the activity as closing and starts the delayed progress dialog. The
                // current diary is saved only when an editor view, the preview adapter and a
                // current diary all exist; otherwise the preview exits straight away.
                activity.setClosing(true)
                MainScope().launch { ProgressDialogCoroutine(activity)() }
                if (activity.editorView != null && activity.previewAdapter != null) {
                    val d = activity.currentDiary
                    if (d != null) {
                        MainScope().launch { PreviewSaveCoroutine(d, activity)() }
                    } else {
                        activity.exitPreview()
                    }
                } else {
                    activity.exitPreview()
                }
                Unit
            }
            else -> {
                // The export starts only when both an editor view and a current diary exist, and
                // the preview finishes right after starting it.
                run {
                    val copy = activity.editorView
                    if (copy != null) {
                        val d = activity.currentDiary
                        if (d != null) {
                            AppBridge.startExport(ExportType.PDF, d.uuid)
                            activity.finish()
                        }
                    }
                }
                Unit
            }
        }
    }
}

/** Opens the export screen for one diary: the export type's index and the diary's uuid as extras. */
private fun AppBridge.Companion.startExport(exportType: ExportType, uuid: String) {
    // Uses the top activity as the context for starting the export screen.
    val activity = com.dylanc.longan.topActivity
    activity.startActivity(
        Intent(activity, com.lp.diary.time.lock.feature.backup.ExportActivity::class.java)
            .putExtra(com.lp.diary.time.lock.feature.backup.ExportActivity.EXPORT_TYPE, exportType.getTypeIndex())
            .putExtra(com.lp.diary.time.lock.feature.backup.ExportActivity.EXPORT_DIARY_UUID, uuid)
    )
}
