// ActionDispatcher's int-tag branches of the app's own code that no call site constructs, moved
// verbatim out of ActionDispatcher.kt (which fails on these tags with an error naming this file).
// They need classes or members that exist nowhere, and nothing in src/main/java, stubs/ or pending/
// constructs ActionDispatcher with these tags, so this file stays out of the build.
//
package app.callbacks

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.camera.core.impl.I_2
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import app.mine.HeadIconData
import app.renmedex.RenmeDexGuide
import carousel.ContentCarouselItem
import app.util6.ErrorReporter
import collections.ListUtils
import com.google.android.gms.internal.measurement.x1_2
import com.lp.channel.china.pay.ChinaPaymentManager
import com.lp.common.uimodule.search.TagSearchListView
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.backup.BackupActivity
import com.lp.diary.time.lock.feature.backup.BackupReminderBar
import com.lp.diary.time.lock.feature.backup.BackupResultHandler
import com.lp.diary.time.lock.feature.backup.BackupSettings
import com.lp.diary.time.lock.feature.backup.ExportActivity
import com.lp.diary.time.lock.feature.backup.ImportController
import com.lp.diary.time.lock.feature.backup.SizeLimitedCache
import com.lp.diary.time.lock.feature.backup.SuccessState
import com.lp.diary.time.lock.feature.calendar.CalendarFragment
import com.lp.diary.time.lock.feature.filter.TimeLineFilterSwitherView
import com.lp.diary.time.lock.feature.lock.LockManagerActivity
import com.lp.diary.time.lock.feature.lock.LockType
import com.lp.diary.time.lock.feature.mine.HeadInfoView
import com.lp.diary.time.lock.feature.mine.MineCardThreeView
import com.lp.diary.time.lock.feature.mine.Update2ProView
import com.lp.diary.time.lock.feature.mood.MoodManageActivity
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity
import com.lp.diary.time.lock.feature.picker.TeltaDorOutcome
import com.lp.diary.time.lock.feature.presenter.ExportType
import com.ns.yc.yccustomtextlib.edit.feature.image.ImagePreviewActivity
import com.ns.yc.yccustomtextlib.edit.feature.image.RichImageLayoutView
import app.common.util.ColorResolver
import app.databinding.CalendarBinding
import databinding.Update2ProBinding
import app.diary.util2.DiaryUtils
import app.diary.model.HeadInfo
import app.diary.model.MoodInfo
import app.callbacks2.Closeables
import app.notebook.filter.RuleItem
import app.glass.GlassEdgeDrawable
import app.core.bridge.TaggedHolder
import app.diary.sync.InsetHeight
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.notebook.DeleteNotebookCoroutine
import app.lifecycle.task.LockUtils
import app.teltador.TeltaDorController
import app.teltador.TeltaDorSession
import app.mood2.DeleteMoodJob
import app.notebook.ui.PdfExportTask
import app.notebook.ui.NotebookHost
import app.notebook.ui.PagePacker
import app.notebook.ui.ProgressUpdateLambda
import notebook.Notebook
import pages.FileHelper
import app.dialog2.PdfExporter
import purchase.RestorePurchaseCallback
import app.dialog4.RatingDialogs
import richeditor.view.HyperTextEditorView
import richeditor.view.InfoGetter
import app.callbacks.SaveImageLambda
import databinding.SearchViewBinding
import app.tag.TagAddNewItem
import app.tag.TagItem
import app.tag.TagListItem
import app.tag.TagSelectionCallback
import app.util.TaskRunnable2
import app.theme.ThemeColors
import app.diary.timeline.DiaryItem
import app.util5.AppUtils
import java.io.File
import kotlin.jvm.internal.Ref

// ActionDispatcher: tag 0, which no call site constructs
private fun ActionDispatcher.copyTag0(input: Any?, action: Any?, snapshot: Any?): Any? = when (kind) {
            0 -> {
                val metrics = input as InsetHeight
                DiaryUtils.logWarning(
                    "DiaryViewHolder",
                    "DiaryViewHolder observe bind diary:" + snapshot as Diary?,
                )
                val holder = action as DiaryViewHolder
                val topMargin = (holder.container.layoutParams as ConstraintLayout.LayoutParams).topMargin
                val expectedTop = I_2.g(50, metrics.statusHeight)
                val container = holder.container
                // The margin is reassigned only when it differs from the expected value.
                if (topMargin != expectedTop) {
                    DiaryUtils.logWarning(
                        "softinput2",
                        "onInsetApply statusBarHeight:$metrics  !!!!",
                    )
                    (container.layoutParams as ConstraintLayout.LayoutParams).topMargin =
                        AppUtils.dpToPx(50) + metrics.statusHeight
                }
                // The bottom margin tracks the navigation bar height.
                if ((container.layoutParams as ConstraintLayout.LayoutParams).bottomMargin !=
                    metrics.navigationHeight
                ) {
                    DiaryUtils.logWarning(
                        "softinput2",
                        "onInsetApply navigationBarHeight:$metrics  !!!!",
                    )
                    (container.layoutParams as ConstraintLayout.LayoutParams).bottomMargin =
                        metrics.navigationHeight
                }
                return kotlin.Unit
            }
    else -> null
}

// ActionDispatcher: tag 1, which no call site constructs
private fun ActionDispatcher.copyTag1(input: Any?, action: Any?, snapshot: Any?): Any? = when (kind) {
            1 -> {
                val page = input as File
                val pageFile = FileHelper.resolvePage(snapshot as File, page)
                if (pageFile != null) {
                    val exporter = action as PdfExporter
                    exporter.mainHandler.post(TaskRunnable2(exporter, 17, pageFile))
                }
                return kotlin.Unit
            }
    else -> null
}

// ActionDispatcher: tag 7, which no call site constructs
private fun ActionDispatcher.copyTag7(input: Any?, action: Any?, snapshot: Any?): Any? = when (kind) {
            7 -> {
                val value = input as Long
                val tracker = snapshot as Ref.LongRef
                // Chunks accumulate onto the running total. For example, 900 + 200 with a
                // totalSize of 1000 reports 1000.
                val settings2 = tracker.element + value
                val root = action as upload.UploadCallbacks
                val session = root.session
                var next = settings2
                // Never report more than the total size
                if (next > session.totalSize) {
                    next = session.totalSize
                }
                // The clamped value is stored, so later chunks add onto the cap rather than the
                // raw sum.
                tracker.element = next
                root.onProgress.invoke(session, next)
                return kotlin.Unit
            }
    else -> null
}

// ActionDispatcher: tag 16, which no call site constructs
private fun ActionDispatcher.copyTag16(input: Any?, action: Any?, snapshot: Any?): Any? = when (kind) {
            16 -> {
                val confirmDelete = input as Boolean
                // Only a confirmed delete removes the image; a null item does nothing.
                if (!confirmDelete) {
                    return kotlin.Unit
                }
                val item = snapshot as ContentCarouselItem? ?: return kotlin.Unit
                val imageView = action as RichImageLayoutView
                (item.target as HyperTextEditorView).removeImageView(imageView)
                return kotlin.Unit
            }
    else -> null
}

// ActionDispatcher: tag 18, which no call site constructs
private fun ActionDispatcher.copyTag18(input: Any?, action: Any?, snapshot: Any?): Any? = when (kind) {
            18 -> {
                val file = input as File
                val fileSize = Closeables.fileSize(file)
                // The file's size is passed to combine twice, together with the directory size of
                // target, before capacity is ensured.
                val totalSize = ListUtils.unwrap(
                    ListUtils.combine(Closeables.directorySize(action as File), ListUtils.combine(fileSize, fileSize)),
                )
                (snapshot as SizeLimitedCache).ensureCapacity(totalSize)
                return kotlin.Unit
            }
    else -> null
}

// ActionDispatcher: tag 22, which no call site constructs
private fun ActionDispatcher.copyTag22(input: Any?, action: Any?, snapshot: Any?): Any? = when (kind) {
            22 -> {
                val success = input as Boolean?
                val runner = snapshot as RenmeDexGuide
                // The lock is released before the finishing check, so it is cleared even when the
                // activity is gone and no handler runs.
                runner.locked = false
                val backupActivity = runner.target as BackupActivity
                if (!backupActivity.isFinishing && !backupActivity.isDestroyed) {
                    backupActivity.lifecycleScope.launch { BackupResultHandler(success, runner) { (action as () -> Any?).invoke() }.handle() }
                }
                return kotlin.Unit
            }
    else -> null
}

// Members of ActionDispatcher moved verbatim; nothing reaches them
private class ActionDispatcherCopies(val kind: Int, val target: Any?, val payload: Any?) {
    /**
     * imagePath is not stored; only the item and view are kept for kind 16.
     */
    constructor(item: ContentCarouselItem?, view: RichImageLayoutView, imagePath: String?) : this(16, view, item)

}

// ActionDispatcher: tag 27, which no call site constructs (l_2 no longer has D)
private fun ActionDispatcher.copyTag27(input: Any?, action: Any?, snapshot: Any?): Any? = when (kind) {
            27 -> {
                (snapshot as androidx.work.impl.model.l_2).D(action as BackupActivity)
                return kotlin.Unit
            }
    else -> null
}
