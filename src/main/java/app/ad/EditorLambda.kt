/*
 * Provides no-argument actions and factories for the diary editor, with the index fixed at
 * construction choosing what invoke builds or does. Several indices construct presenters,
 * controllers or bindings wired from the activity's views, view model and coroutine context.
 * Others finish the activity, show an interstitial ad, warn about text contrast, or start picking
 * media. Index 8 relies on the private helpers below to offer a photo added within the last five
 * minutes before it opens the album.
 */
package app.ad

import android.os.SystemClock

import androidx.appcompat.app.AppCompatActivity



import app.background.ColorContrastChecker
import app.common2.PrefsStore
import app.diary.sync.DiaryDraftSaver
import app.diary.sync.EditorBinding
import app.diary.sync.EditorLayoutHolder
import app.diary.sync.EditorMediaPresenter
import app.diary.sync.EditorViews
import funpanel.FunPagePresenter
import app.teltador.ImportFailureReporter
import app.teltador.MediaBrowseAction
import app.notebook.ui.FunctionReferenceAdapter
import tools.ToolsListener
import app.util6.ErrorReporter
import app.widget.MetaLayerController

import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.panel.background.BackgroundItem
import com.lp.diary.time.lock.feature.panel.background.ColorBg
import com.lp.diary.time.lock.feature.presenter.StickerPresenter

import java.io.File

class EditorLambda(
    private val host: DiaryEditorActivity,
    private val index: Int,
) : () -> Any {

    override operator fun invoke(): Any = when (index) {
        // The controller gets the head layout through EditorLambda index 2, whose !! throws if
        // editContent has no head layout.
        0 -> MetaLayerController(host, host.binder.root, EditorLambda(host, 2), host.binder.tagLayoutView, host.viewModel)
        2 -> host.binder.editContent.getHeadLayout()!!
        3 -> {
            host.transitionView?.animationView?.cancelAnimation()
            // Both ad callbacks, indices 6 and 7, finish the activity, so the editor closes
            // whichever one the ad manager runs.
            ErrorReporter.adManager().tryShowInterstitialAd(host, EditorLambda(host, 6), EditorLambda(host, 7))
            Unit
        }
        4 -> {
            // The contrast check is skipped unless the editor is at least RESUMED and not closing.
            if (!host.isFinishing && !host.isDestroyed && host.lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) {
                val bgItem = host.viewModel.contentObserver.d() as BackgroundItem?
                val colorBg = bgItem as? ColorBg
                ColorContrastChecker.checkContrastAndWarn(host, colorBg?.color, host.viewModel.stateModel.textColor)
            }
            Unit
        }
        5 -> host.finish()
        6 -> host.finish()
        7 -> host.finish()
        8 -> {
            val remaining = host.remainingMediaSlots()
            // With no free slots, the premium-limit dialog is shown instead of any picker.
            if (remaining == 0) {
                host.showPremiumLimitDialog(host)
            } else {
                val picker = host.mediaPicker
                if (!picker.busy) {
                    try {
                        // Only the newest recent file is offered. Without one, the album opens
                        // directly with the remaining slot count.
                        val file = (RecentMediaScanner.recentFiles(picker.activity)).firstOrNull() as File?
                        if (file != null) {
                            picker.promptRecentPhoto(file, 2131953082, onConfirm = MediaBrowseAction(picker, remaining, 0))
                        } else {
                            picker.openAlbum(remaining)
                        }
                    } catch (e: Throwable) {
                        ErrorReporter.recordException(e)
                        ErrorReporter.logEvent("album.open", ImportFailureReporter(picker, e, 3))
                    }
                }
            }
            Unit
        }
        9 -> DiaryDraftSaver(host, host.binder.editContent, host.viewModel, host.coroutineContext)
        10 -> EditorMediaPresenter(host.coroutineContext, host.binder.tagLayoutView, host.binder.editContent, host.getContext2(), host.getSaveController(), host.viewModel, FunctionReferenceAdapter(15, host))
        11 -> StickerPresenter(host.getContext2())
        // Invoking index 1 or 12 throws IllegalStateException.
        1, 12 -> error("index $index: unreached, see EditorLambdaUnreached.kt")
        13 -> EditorViews(host.lazyFunPagePresenter.value, host.binder.editContent, host.binder.inputToolBar)
        14 -> EditorBinding(host.lazyKeyboardHelper.value, host.getSaveController(), host.binder.editContent)
        else -> FunPagePresenter(host.binder, host, host.viewModel.stateModel, host.viewModel, host.lazyTextFormatter.value, ToolsListener(host.binder.editContent))
    }
}


/** Index 8: photos the device added in the last five minutes, newest first, offered before the album. */
private object RecentMediaScanner {
    fun recentFiles(context: android.content.Context): List<File> {
        // DATE_ADDED is stored in seconds, so the millisecond clock is divided by 1000 before 300
        // seconds are subtracted: at 1,700,000,000,000 ms the cutoff is 1,699,999,700.
        val since = System.currentTimeMillis() / 1000L - 300L
        val column = android.provider.MediaStore.MediaColumns.DATA
        val cursor = context.contentResolver.query(
            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(column),
            android.provider.MediaStore.MediaColumns.DATE_ADDED + " >= ?", arrayOf(since.toString()),
            android.provider.MediaStore.MediaColumns.DATE_ADDED + " DESC"
        ) ?: return emptyList()
        val files = ArrayList<File>()
        // use closes the cursor even on error. Rows with a null path, or with a path that is not
        // an existing regular file, are skipped, while DESC order keeps the newest first.
        cursor.use { while (it.moveToNext()) it.getString(0)?.let { path -> File(path).takeIf { f -> f.isFile }?.let(files::add) } }
        return files
    }
}

/** Index 8: a picker that is launching ignores further requests. */
private val app.teltador.TeltaDorController.busy: Boolean get() = launching

/** Index 8: without a recent photo the picker starts at once for the free slots. */
private fun app.teltador.TeltaDorController.openAlbum(remaining: Int) = MediaBrowseAction(this, remaining, 1).invoke()

/** Index 8: asks (message [messageRes], naming the photo) whether to pick from the album; yes runs [onConfirm]. */
private fun app.teltador.TeltaDorController.promptRecentPhoto(file: File, messageRes: Int, onConfirm: () -> Unit) {
    // Cancel only dismisses, and the file name appears on its own line under the message.
    android.app.AlertDialog.Builder(activity)
        .setMessage(activity.getString(messageRes) + "\n" + file.name)
        .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
}
