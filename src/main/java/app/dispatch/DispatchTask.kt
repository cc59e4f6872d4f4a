/*
 * Runs one of several unrelated deferred jobs, chosen by the integer kind, and reads its inputs
 * from four untyped slots that each branch casts to the types it expects, so a wrong type in a
 * slot fails with ClassCastException at run time. The jobs are: resizing image and video views to
 * their parent's width, padding an onboarding list, waiting on WorkManager operations and tearing
 * down export tasks that fail, building a month-grouped photo wall from stored diaries, saving a
 * draft as a template, restoring a draft into the editor, reporting live-photo metadata, removing
 * a sync bar and upserting a diary. The photo wall and draft-saving branches hand their outcome to
 * the main thread through a Handler on the main looper. The view branches act directly on the
 * views they are given. Several kind values have no work and throw IllegalStateException.
 */
package app.dispatch

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.WorkDatabase
import app.ad.DiaryEditorViewModel
import app.bridge2.DiaryDao
import app.bridge2.DiaryDaoImpl
import app.bridge2.DiaryRepository
import app.callbacks.DispatchingHandler
import app.callbacks.DiaryLoadCallback
import app.dialog2.SwitchComparator
import app.dialog2.WorkObserver
import app.diary.dispatch.PhotoWallItem
import app.diary.sync.DiaryDraftSaver
import app.diary.sync.LiveAttachments
import app.diary.sync.LocalFileHelper
import app.diary.sync.PlaybackStarter
import app.feature.AppBridge
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams as ConstraintLayoutParams
import app.measurement.TaskDispatcher
import app.media.util.FileMoveUtils
import app.notebook.NotificationRegistry
import app.notebook.PdfExportNotifier
import app.notebook.ui.PdfExportTask
import app.notebook.ui.VideoExportTask
import app.onboarding.OnboardingFragment
import R.TaskRunnable
import app.tasks.RunnableTask
import app.util6.ErrorReporter
import app.util5.AppUtils
import com.hihonor.mcs.media.datacenter.livephoto.LivePhoto
import com.hihonor.mcs.media.datacenter.livephoto.ReportToBigDataUtils
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.database.table.TemplateInfo
import com.lp.diary.time.lock.database.table.TemplateJson
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import com.lp.diary.time.lock.feature.home.HomeViewModel
import com.lp.diary.time.lock.feature.photowall.PhotoWallActivity
import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler
import com.lp.diary.time.lock.feature.sync.SyncBar
import com.lp.diary.time.lock.feature.timeline.style.FontSizePickSetup
import com.lp.diary.time.lock.feature.timeline.style.TimeLineDesignActivity
import com.ns.yc.yccustomtextlib.edit.feature.image.RichImageLayoutView
import com.ns.yc.yccustomtextlib.edit.feature.image.RichImageView
import com.ns.yc.yccustomtextlib.edit.feature.video.RichVideoLayoutView
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.Calendar
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.logging.Logger
import kotlin.jvm.internal.Ref

/**
 * Runnable that performs one of several deferred actions; [kind] selects the action
 * and the four arguments hold its inputs.
 */
class DispatchTask(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?, val kind: Int) : Runnable {
    /**
     * Every branch returns after its work; kinds 0, 1, 3, 10, 11 and 15, and any value outside 0
     * to 16, throw IllegalStateException through error().
     */
    override fun run() {
        when (kind) {
            0 -> error("tag 0: library copy, see DispatchTaskLibraryCopies.kt")
            1 -> error("tag 1: library copy, see DispatchTaskLibraryCopies.kt")
            2 -> {
                var v1: View = first as View
                // The difference can be negative when the second view's top lies below the first
                // view's height, and it is used unchanged.
                var heightDiff: Int = v1.height - (second as View).top
                var ctx: Context = (third as OnboardingFragment).requireContext()
                // The padding adds 20dp, truncated to whole pixels: with height 800, top 600 and
                // density 2.75 the bottom padding is 200 + 55 = 255 px.
                var extraPadding: Int = heightDiff + (ctx.resources.displayMetrics.density * 20).toInt()
                var rv: RecyclerView = fourth as RecyclerView
                // Only the bottom padding changes; left, top and right are read back from the list
                // so they are kept.
                rv.setPadding(rv.paddingLeft, rv.paddingTop, rv.paddingRight, extraPadding)
                return
            }
            3 -> error("tag 3: library copy, see DispatchTaskLibraryCopies.kt")
            4 -> {
                var st: androidx.work.Operation = first as androidx.work.Operation
                // get() blocks the calling thread until the WorkManager operation finishes and
                // throws if it failed or the wait is interrupted; on success nothing else happens.
                try {
                    st.result.get()
                } catch (exc: Exception) {
                    (second as androidx.lifecycle.LiveData<Any?>).removeObserver(third as androidx.lifecycle.Observer<Any?>)
                    // After the observer is detached, the task's entry is removed from the shared
                    // pending map by label, then the task is marked failed and cancelled.
                    PdfExportNotifier.pendingTasks.remove((fourth as PdfExportTask).label)
                    (fourth as PdfExportTask).failed = true
                    (fourth as PdfExportTask).cancel()
                }
                return
            }
            5 -> {
                // Same wait and clean-up as kind 4, but for a video export task keyed by taskId in
                // the notification registry.
                var t: androidx.work.Operation = first as androidx.work.Operation
                try {
                    t.result.get()
                } catch (ex: Exception) {
                    (second as androidx.lifecycle.LiveData<Any?>).removeObserver(third as androidx.lifecycle.Observer<Any?>)
                    NotificationRegistry.pendingNotifications.remove((fourth as VideoExportTask).taskId)
                    (fourth as VideoExportTask).failed = true
                    (fourth as VideoExportTask).cancel()
                }
                return
            }
            6 -> {
                var rootView: ConstraintLayout = first as ConstraintLayout
                var rootWidth: Int = rootView.width
                // The parent's width is usable only after layout; a width of 0 or less skips the
                // resize and leaves the image at its current size.
                var nullIfNotPositive: Int? = if (rootWidth > 0) rootWidth else null
                if (nullIfNotPositive != null) {
                    var parentWidth: Int = nullIfNotPositive
                    var view: RichImageLayoutView = second as RichImageLayoutView
                    var provider = view.infoGetter
                    // Without a size provider the image keeps its current size.
                    if (provider != null) {
                        var p2: Pair<Int, Int> = third as Pair<Int, Int>
                        // The requested size is adjusted by the provider against the parent width,
                        // then passed through the view's QClump with the same width.
                        var adjustedSize: Pair<Int, Int> = view.QClump(provider.adjustSize(p2, parentWidth), parentWidth)
                        var img: RichImageView = fourth as RichImageView
                        var layapramas: ViewGroup.LayoutParams? = img.layoutParams
                        var cl: ConstraintLayoutParams?
                        if (layapramas is ConstraintLayoutParams) {
                            cl = layapramas
                        } else {
                            cl = null
                        }
                        if (cl != null) {
                            // Params are reassigned only when the size differs, because assigning
                            // layoutParams requests a new layout pass every time.
                            if (cl.width != (adjustedSize.first as Int) || cl.height != (adjustedSize.second as Int)) {
                                cl.width = adjustedSize.first
                                cl.height = adjustedSize.second
                                img.layoutParams = cl
                            }
                        }
                    }
                }
                return
            }
            7 -> {
                // Builds the photo wall from the stored diaries and hands it to the callback on
                // the main thread, together with the smallest photo date found, or null.
                var d1: PhotoWallActivity = first as PhotoWallActivity
                var cb: DispatchingHandler = fourth as DispatchingHandler
                var items: MutableList<PhotoWallItem> = ArrayList<PhotoWallItem>()
                try {
                    // The DAO is cast to its concrete class to reach getActiveSummariesDesc; any
                    // exception here or further down goes to the catch block.
                    var diaryDao: DiaryDaoImpl = AppDatabase.getInstance(d1).diaryDao() as DiaryDaoImpl
                    var activeDiaries: List<Diary> = diaryDao.getActiveSummariesDesc() as List<Diary>
                    var allItems: MutableList<PhotoWallItem> = ArrayList<PhotoWallItem>()
                    for (diary in activeDiaries) {
                        // Each diary's media files are listed from its uuid and picNames, and each
                        // file yields one photo item.
                        var fileIterator = LocalFileHelper.listMediaFiles(diary.uuid, diary.picNames).iterator()
                        while (fileIterator.hasNext()) {
                            var media = fileIterator.next() as File
                            var mediaName: String = media.name
                            // By precedence this is contains "_shot" OR (starts with "Video" AND
                            // ends with neither .mp4 nor .MOV): "IMG_shot.jpg" and "Video1.jpg"
                            // count, "Video1.mp4" does not.
                            var isVid: Boolean = mediaName.contains("_shot") || mediaName.startsWith("Video") && !mediaName.endsWith(".mp4") && !mediaName.endsWith(".MOV")
                            var videoUrl: String? = null
                            if (isVid) {
                                // Look for the sibling file that shares the live photo's name prefix.
                                var livePrefix = mediaName.substringBefore("_shot")
                                var liveParent = media.parentFile
                                if (liveParent != null && liveParent.exists()) {
                                    // listFiles returns null on an I/O error or when the parent is
                                    // not a directory, and then no video path is found.
                                    var siblings = liveParent.listFiles()
                                    if (siblings != null) {
                                        var sibIterator = siblings.iterator()
                                        while (sibIterator.hasNext()) {
                                            var sibling = sibIterator.next() as File
                                            var sibName: String = sibling.name
                                            // The file itself and other "_shot" files are skipped;
                                            // if several siblings match, the last one listed wins
                                            // because videoUrl is overwritten each time.
                                            if (sibName.startsWith(livePrefix) && sibling.name != mediaName) {
                                                if (!sibName.contains("_shot")) {
                                                    videoUrl = sibling.absolutePath
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // An item is a video only when a companion path was found, so a
                            // "_shot" file without one stays a photo with a null videoPath; a
                            // missing diary id becomes -1.
                            allItems.add(PhotoWallItem(
                                type = 1,
                                photoUrl = media.absolutePath,
                                photoDate = diary.showTime,
                                diaryId = diary.uuid,
                                diaryIntId = diary.id ?: -1,
                                isVideo = isVid && videoUrl != null,
                                videoPath = videoUrl,
                            ))
                        }
                    }
                    // Either bound may be null: a missing lower bound becomes 0 and a missing
                    // upper bound becomes Long.MAX_VALUE, both inclusive; when both are null the
                    // unfiltered list is used.
                    var d1L: Long? = second as Long?
                    var d2L: Long? = third as Long?
                    var filtered: List<PhotoWallItem> = if (d1L != null || d2L != null) {
                        var result = ArrayList<PhotoWallItem>()
                        for (item in allItems) {
                            // Items without a date count as 0, so they are dropped whenever a
                            // positive lower bound is given.
                            var dateVal: Long = item.photoDate ?: 0L
                            var lower: Long = d1L ?: 0L
                            var upper: Long = d2L ?: Long.MAX_VALUE
                            if (dateVal >= lower && dateVal <= upper) {
                                result.add(item)
                            }
                        }
                        result
                    } else {
                        allItems
                    }
                    // Order comes from SwitchComparator(15); a header is emitted whenever year or
                    // month differs from the previous entry, so a month gets one header only if
                    // the sort keeps its entries together.
                    var sorted = filtered.sortedWith(SwitchComparator(15))
                    var cal = Calendar.getInstance()
                    var headerMonth = -1
                    var headerYear = -1
                    // Insert a header item before the first entry of each month.
                    for (entry in sorted) {
                        var entryDate: Long = entry.photoDate ?: 0L
                        cal.timeInMillis = entryDate
                        // Calendar field 1 is YEAR, field 2 is the zero-based MONTH (hence the +
                        // 1) and field 5 is DAY_OF_MONTH.
                        var y: Int = cal.get(1)
                        var m: Int = cal.get(2) + 1
                        if (y != headerYear || m != headerMonth) {
                            // Only the day is reset, so the header keeps the entry's time of day:
                            // an entry on the 15th at 14:30 gets a header on the 1st at 14:30.
                            cal.set(5, 1)
                            items.add(PhotoWallItem(
                                type = 0,
                                headerDate = cal.timeInMillis,
                            ))
                            headerMonth = m
                            headerYear = y
                        }
                        items.add(entry)
                    }
                    // Scans the unfiltered items, not the filtered ones, for the smallest
                    // photoDate, treating a missing date as Long.MAX_VALUE: dates 500, null and
                    // 300 give 300, and no items gives null.
                    var newestTimestamp: Long? = if (allItems.isNotEmpty()) {
                        var longIt = allItems.iterator()
                        var first = longIt.next()
                        var firstVal: Long = first.photoDate ?: Long.MAX_VALUE
                        var best: Long = firstVal
                        while (longIt.hasNext()) {
                            var runVal: Long = longIt.next().photoDate ?: Long.MAX_VALUE
                            firstVal = best
                            if (firstVal.compareTo(runVal) > 0) {
                                firstVal = runVal
                            }
                            best = firstVal
                        }
                        best
                    } else {
                        null
                    }
                    var ui = Handler(Looper.getMainLooper())
                    // The callback receives the list with headers interleaved, on the main thread.
                    ui.post { cb.invoke(items, newestTimestamp) }
                } catch (e: Exception) {
                    // On failure the callback still runs, with whatever headers and entries were
                    // added before the exception, often none, and a null timestamp.
                    e.printStackTrace()
                    var ui = Handler(Looper.getMainLooper())
                    ui.post { cb.invoke(items, null) }
                }
                return
            }
            8 -> {
                // Saves the editor content as a template, deletes attachments that are no longer
                // needed and may queue a sync, then signals the dispatcher on the main thread.
                var saveLogic: DiaryDraftSaver = first as DiaryDraftSaver
                var oldUuid: String? = second as String?
                var newUuid: String? = third as String?
                var so: TaskDispatcher = fourth as TaskDispatcher
                var backupDiary: Diary? = saveLogic.buildDiary(saveLogic.editor as RichTextEditorView)
                // Nothing runs and nothing is posted when no diary can be built or when
                // checkTextLimit returns true.
                if (backupDiary != null && !DiaryDraftSaver.checkTextLimit(saveLogic, backupDiary)) {
                    try {
                        // A current template with an id is updated in place; when JSON generation
                        // yields null, the template keeps its old JSON.
                        if (saveLogic.currentTemplate != null && saveLogic.currentTemplate?.id != null) {
                            saveLogic.currentTemplate?.let {
                                var contentJson = backupDiary.richContent
                                var selfJson: String? = TemplateJson(contentJson, backupDiary).generateJsonBySelf()
                                it.templateJson = selfJson ?: it.templateJson
                                it.lastUpdateTime = System.currentTimeMillis()
                                var td = AppBridge.getDatabase().templateDao()
                                td.update(it)
                            }
                        } else {
                            var td = AppBridge.getDatabase().templateDao()
                            // A new template is placed after all existing ones: sortNum values 2,
                            // 5 and 3 give it 6, and an empty table gives it 1.
                            var sortIndex: Int = td.getAll().maxOfOrNull { it.sortNum } ?: 0
                            var contentJson = backupDiary.richContent
                            var selfJson: String? = TemplateJson(contentJson, backupDiary).generateJsonBySelf()
                            var timestampMs: Long = System.currentTimeMillis()
                            var tplUuid: String? = saveLogic.resolveDraftUuid()
                            // Null uuids, null JSON and a null draft uuid are stored as empty
                            // strings.
                            var ti: TemplateInfo = TemplateInfo(
                                null,
                                oldUuid ?: "",
                                newUuid ?: "",
                                selfJson ?: "",
                                sortIndex + 1,
                                timestampMs,
                                tplUuid ?: "",
                                1,
                            )
                            var td2 = AppBridge.getDatabase().templateDao()
                            td2.insert(ti)
                        }
                        // The loop runs over a snapshot of deletedFiles, so the list can change
                        // while attachments are deleted.
                        for (f in saveLogic.deletedFiles.toList()) {
                            var fname: String = f.name
                            // A file whose name matches the live directory pattern is kept while
                            // the saved diary's rich content or picNames still mention it; every
                            // other file is deleted.
                            var isLive: Boolean = LiveAttachments.liveDirPattern.matches(fname)
                            if (isLive) {
                                var alive: String = f.name
                                var richC = backupDiary.richContent
                                var piclist: String? = backupDiary.picNames
                                var keep: Boolean = LiveAttachments.containsMediaName(alive, richC, piclist ?: "")
                                if (keep) {
                                    continue
                                }
                            }
                            DiaryDraftSaver.deleteAttachment(f)
                        }
                        var auto: CloudSyncScheduler = CloudSyncScheduler
                        // Sync work is queued only when the scheduler reports that auto backup is
                        // ready.
                        if (CloudSyncScheduler.isAutoBackupReady()) {
                            auto.enqueueSyncWork(6, syncId = "")
                        }
                        var ui = Handler(Looper.getMainLooper())
                        // Success posts PlaybackStarter and failure posts RunnableTask, both with
                        // the dispatcher and 2, so the dispatcher hears back on the main thread in
                        // either case.
                        var sync: PlaybackStarter = PlaybackStarter(so, 2)
                        ui.post(sync)
                    } catch (e: Exception) {
                        var ui = Handler(Looper.getMainLooper())
                        var sync: RunnableTask = RunnableTask(2, so)
                        ui.post(sync)
                    }
                }
                return
            }
            9 -> {
                // Restores a loaded diary into the editor only while the editor still matches the
                // diary's uuid, so a result for a diary no longer shown is dropped.
                var draft: DiaryDraftSaver = first as DiaryDraftSaver
                var diary: Diary = second as Diary
                var text: String = third as String
                var ident: DiaryLoadCallback = fourth as DiaryLoadCallback
                var ar: RichTextEditorView = draft.editor as RichTextEditorView
                var checkTag: Boolean = ar.matchesTag(diary.uuid)
                if (checkTag) {
                    draft.applyDiary(diary, text)
                    // A background is pushed to the view model only when the lookup on bgId
                    // returns one.
                    var bg = android.support.v4.media.session.a_2.i(diary.bgId)
                    if (bg != null) {
                        var avm: DiaryEditorViewModel = draft.viewModel as DiaryEditorViewModel
                        var bgm = avm.contentObserver
                        bgm.setValue(bg)
                    }
                    draft.dataRestored = true
                    DiaryDraftSaver.cacheDraftDiary(draft)
                    var launchVm: DiaryEditorViewModel = draft.viewModel as DiaryEditorViewModel
                    var scope = launchVm.scopedLauncher
                    // The third argument is true only when the draft is neither read-only nor
                    // preview-only.
                    scope.launch(
                        draft.resolveDraftUuid(),
                        draft.editState,
                        !draft.isReadOnly() && !draft.isPreviewOnly(),
                        draft.activity as AppCompatActivity,
                    )
                    ident.invoke()
                    var pathVm: DiaryEditorViewModel = draft.viewModel as DiaryEditorViewModel
                    var pl = pathVm.pathLiveData
                    // The current time in milliseconds, as text, gives the path value a new string
                    // on every restore.
                    pl.setValue(System.currentTimeMillis().toString())
                }
                return
            }
            10 -> error("tag 10: library copy, see DispatchTaskLibraryCopies.kt")
            11 -> error("tag 11: library copy, see DispatchTaskLibraryCopies.kt")
            12 -> {
                var ctx: Context = first as Context
                var meta: LivePhoto = second as LivePhoto
                var mime: String = third as String
                var gallery: String = fourth as String
                // The fourth slot is passed before the third, so the slot order differs from the
                // parameter order of sendMetaReport.
                ReportToBigDataUtils.sendMetaReport(ctx, meta, gallery, mime)
                return
            }
            13 -> {
                var activityRef: Activity = first as AppCompatActivity
                var fm: HomeViewModel = second as HomeViewModel
                var target: String? = third as String?
                var current: SyncBar?
                try {
                    // Stops if the activity is finishing or destroyed, or if the status text no
                    // longer equals the target; an exception during these checks is uploaded and
                    // ends the task.
                    if (activityRef.isFinishing || activityRef.isDestroyed || fm.statusText != target) {
                        return
                    }
                    current = fm.syncBar
                } catch (e: Exception) {
                    var et: ErrorReporter = ErrorReporter.getInstance()
                    et.uploadError(e)
                    return
                }
                // Reference equality means only the bar this task was given is removed, and a bar
                // that has since been replaced stays; when both are null the field is just set to
                // null.
                if (current === fourth as SyncBar?) {
                    try {
                        if (current != null) {
                            current.detach()
                        }
                        fm.syncBar = null
                    } catch (e: Exception) {
                        // Failures while removing the bar are ignored.
                    }
                }
                return
            }
            14 -> {
                var diary: String = second as String
                var dao: DiaryDao = first as DiaryDao
                // Looks up the stored diary by uuid, then either updates it with the incoming
                // fields or inserts the incoming diary as a new row.
                var existingSnap: Diary? = DiaryRepository.findByUuid(dao, diary).firstOrNull() as Diary?
                var incoming: Diary = third as Diary
                if (existingSnap != null) {
                    var prevId: Int? = existingSnap.id
                    // Rich content comes from the shared reference if it is set, otherwise from
                    // the stored row, otherwise the empty string.
                    var content: String? = (fourth as Ref.ObjectRef<*>).element as String?
                    if (content == null) {
                        content = existingSnap.richContent
                    }
                    if (content == null) {
                        content = ""
                    }
                    var nextRich: String = content
                    var preservedFav: Long = existingSnap.favoriteTime
                    var preservedComments: String = existingSnap.commentsJson
                    var preservedCommRef: String? = existingSnap.commentsRef
                    // The copy keeps the stored row's id, draft, favorite time and comments, so
                    // the incoming diary overwrites the other fields without losing these.
                    var updated: Diary = incoming.copy(
                        id = prevId,
                        draftContent = existingSnap.draftContent,
                        richContent = nextRich,
                        favoriteTime = preservedFav,
                        commentsJson = preservedComments,
                        commentsRef = preservedCommRef,
                    )
                    (dao as DiaryDaoImpl).update(updated)
                } else {
                    (dao as DiaryDaoImpl).insertDiary(incoming)
                }
                return
            }
            15 -> error("tag 15: library copy, see DispatchTaskLibraryCopies.kt")
            16 -> {
                // Same resize as kind 6, for a video layout view that clamps with clampSize; a
                // non-positive parent width, a missing provider or params that are not
                // ConstraintLayout params leave the view unchanged.
                var spotView: ConstraintLayout = first as ConstraintLayout
                var vw2: Int = spotView.width
                var versPair: Int? = if (vw2 > 0) vw2 else null
                if (versPair != null) {
                    var parentComputedWidth: Int = versPair
                    var hook: RichVideoLayoutView = second as RichVideoLayoutView
                    var provider = hook.infoGetter
                    if (provider != null) {
                        var sizePair: Pair<Int, Int> = third as Pair<Int, Int>
                        var devData: Pair<Int, Int> = provider.adjustSize(sizePair, parentComputedWidth)
                        var devSize: Pair<Int, Int> = hook.clampSize(devData, parentComputedWidth)
                        var targetForLayoutParams: RichImageView = fourth as RichImageView
                        var lpTarget: ViewGroup.LayoutParams? = targetForLayoutParams.layoutParams
                        var lps: ConstraintLayoutParams?
                        if (lpTarget is ConstraintLayoutParams) {
                            lps = lpTarget
                        } else {
                            lps = null
                        }
                        if (lps != null) {
                            // As in kind 6, params are reassigned only when the clamped size
                            // differs, which avoids a needless layout request.
                            if (lps.width != (devSize.first as Int) || lps.height != (devSize.second as Int)) {
                                lps.width = devSize.first
                                lps.height = devSize.second
                                targetForLayoutParams.layoutParams = lps
                            }
                        }
                    }
                }
                return
            }
            else -> error("tag else: library copy, see DispatchTaskLibraryCopies.kt")
        }
    }
}
