/*
 * Packs many unrelated UI and data callbacks into one function object. Each instance stores an
 * integer kind and two untyped slots, target and payload, all set once by a constructor. invoke
 * then switches on kind and casts those slots, and its single argument, to the types that branch
 * expects. Callers pass an instance wherever a one-argument lambda is needed, so a wrong
 * kind-to-slot pairing fails only at invoke time with a ClassCastException. Most branches return
 * Unit, but the bitmap lookup and the two payment branches return a real value, and any kind not
 * listed falls to the calendar diary branch.
 */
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
import app.util6.ErrorReporter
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
import app.theme.ThemeColors
import app.diary.timeline.DiaryItem
import app.util5.AppUtils
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Shared single-argument callback; [kind] selects which action [invoke] runs on [payload] and [target].
 */
class ActionDispatcher : (Any?) -> Any? {
    /**
     * Selects the branch of invoke and is fixed at construction, like the two slots below, so one
     * instance always performs the same action.
     */
    val kind: Int
    /**
     * Second untyped slot whose required type depends on kind, for example a RuleItem for kind 2
     * or a PdfExportTask for kind 4.
     */
    val target: Any?
    val payload: Any?

    constructor(activity: NotebookQuickAddActivity, diary: Diary) {
        // Fixed pairing for the quick-add notebook screen: kind 13 reads the activity from target
        // and the diary from payload, matching the casts in that branch.
        kind = 13
        target = activity
        payload = diary
    }

    /**
     * The argument order here is payload, kind, target, which differs from the field order, so
     * swapped arguments only surface as a cast failure inside invoke.
     */
    constructor(payload: Any?, kind: Int, target: Any?) {
        this.kind = kind
        this.payload = payload
        this.target = target
    }

    /**
     * Reads target and payload into locals once, then dispatches on kind; the expected type of
     * input also varies per branch.
     */
    override fun invoke(input: Any?): Any? {
        val action = target
        val snapshot = payload

        when (kind) {
            // Kinds 0, 1, 7, 16, 18, 22 and 27 throw IllegalStateException through error, so an
            // instance must not be built with these values.
            0 -> error("tag 0: unreached, see ActionDispatcherUnreached.kt")
            1 -> error("tag 1: unreached, see ActionDispatcherUnreached.kt")
            2 -> {
                val parent = snapshot as TimeLineFilterSwitherView
                // Removes every filter item that the kind-8 CallbackDispatcher predicate, built
                // around the target RuleItem, accepts; that predicate's result is cast to Boolean,
                // so it must return one.
                parent.filterItems.removeAll { CallbackDispatcher(8, action as RuleItem).invoke(it) as Boolean }
                // Chips and summary rows are rebuilt only after the removal, so the view reflects
                // the shortened list.
                parent.rebuildKeywordChips()
                parent.updateSummaryRows()
                return kotlin.Unit
            }
            3 -> {
                val notebook = input as Notebook
                val delegate = snapshot as NotebookHost
                // The target is handed on as the callback confirmDelete receives, alongside the
                // host's reader.
                delegate.confirmDelete(notebook, action as (Any?) -> Any?, delegate.reader)
                return kotlin.Unit
            }
            4 -> {
                val progress = input as Double
                val now = SystemClock.elapsedRealtime()
                // Infinite, NaN or negative progress is dropped before the throttle check, so it
                // never updates the timestamp.
                if (progress.isInfinite() || progress.isNaN() || progress < 0.0) {
                    return kotlin.Unit
                }
                // At most one update per 100 ms until the work is finished
                val tracker = snapshot as Ref.LongRef
                // Example: with the last update at 5000 ms, progress 0.4 at 5060 ms is skipped,
                // while progress 1.0 at the same moment passes, so completion at 1.0 or above is
                // never throttled.
                if (progress < 1.0 && now - tracker.element < 100L) {
                    return kotlin.Unit
                }
                // The shared LongRef is updated before launching, so any call less than 100 ms
                // after this one is throttled against it.
                tracker.element = now
                // Dispatchers.Main.immediate runs the update at once when already on the main
                // thread and otherwise posts it there.
                val commandScope = CoroutineScope(Dispatchers.Main.immediate)
                val exportTask = action as PdfExportTask
                commandScope.launch { ProgressUpdateLambda(exportTask, progress)(this) }
                return kotlin.Unit
            }
            5 -> {
                val key = input as String
                val cached = (snapshot as LinkedHashMap<*, *>)[key] as Bitmap?
                val view = action as PagePacker
                // A cached bitmap wins; on a miss the PagePacker style function is called with the
                // key, and its result is returned without being added to the map here.
                return cached ?: view.style.invoke(key) as Bitmap?
            }
            6 -> {
                // Only a true input saves the payload's LockType as the primary lock and
                // re-renders the settings; false does nothing.
                val isPro = input as Boolean
                if (isPro) {
                    LockUtils.savePrimaryLockType(snapshot as LockType)
                    (action as LockManagerActivity).renderSettings()
                }
                return kotlin.Unit
            }
            7 -> error("tag 7: unreached, see ActionDispatcherUnreached.kt")
            8 -> {
                val infos = input as List<*>
                // Only the first HeadInfo in the list is used, and an empty list takes the
                // default-icon path below.
                val info = infos.firstOrNull() as HeadInfo?
                val view = snapshot as HeadInfoView
                if (info != null) {
                    view.headText = info.content
                    val icon = info.icon
                    var match: Any? = null
                    // Searches the list returned by x1_2.q() for the first entry whose name equals
                    // the stored icon.
                    for (candidate in x1_2.q()) {
                        if ((candidate as HeadIconData).name == icon) {
                            match = candidate
                            break
                        }
                    }
                    // Fallback icon resource when the stored icon is unknown
                    val iconRes = (match as HeadIconData?)?.iconRes ?: 2131231163
                    // The rebuilt icon keeps the stored name even when no match was found, and its
                    // third argument is the negation of isSys.
                    view.headIcon = HeadIconData(icon, iconRes, !info.isSys)
                } else {
                    // With no info, the first entry of that list is used; first() throws if the
                    // list is empty.
                    view.headIcon = x1_2.q().first() as HeadIconData?
                }
                // Head info is shown only when an icon was set, with target acting as the hosting
                // AppCompatActivity.
                val current = view.headIcon
                if (current != null) {
                    view.showHeadInfo(current, view.headText, action as androidx.appcompat.app.AppCompatActivity)
                }
                return kotlin.Unit
            }
            9 -> {
                // Any failure while reading the channel name is swallowed and leaves the flag
                // false, so the rating dialog still opens.
                var isGoogleChannel = false
                try {
                    isGoogleChannel = ErrorReporter.getInstance().channleName == "Google"
                } catch (e: Exception) {
                }
                val cardView = action as MineCardThreeView
                // The card view is wrapped in a TaggedHolder with tag 16 and passed to the dialog
                // along with the channel flag.
                RatingDialogs.showRatingDialog(snapshot as Activity, TaggedHolder(16, cardView), isGoogleChannel)
                return kotlin.Unit
            }
            10 -> {
                val colors = input as ThemeColors
                // The base color fills the pro card and the glass edge, and the ripple color tints
                // the icon and text. Each binding access is null-safe, so an unbound view skips
                // those steps while the drawable is still recolored.
                val baseColor = colors.getBaseColor()
                val rippleColor = colors.getRippleColor()
                val host = snapshot as Update2ProView
                (host.mViewBinding as Update2ProBinding?)?.proCard?.setCardBackgroundColor(baseColor)
                (action as GlassEdgeDrawable).setGlassColor(baseColor, 0, true)
                (host.mViewBinding as Update2ProBinding?)?.proIcon?.let { view -> AppUtils.setImageTint(view, rippleColor) }
                (host.mViewBinding as Update2ProBinding?)?.proText?.setTextColor(rippleColor)
                return kotlin.Unit
            }
            11 -> {
                val model = input as TagItem
                // Only the add-new item acts: the search text is cleared, the new tag name goes to
                // the selection callback, then the keyboard is hidden. A plain list item does
                // nothing.
                when (model) {
                    is TagAddNewItem -> {
                        val listView = snapshot as TagSearchListView
                        (listView.mViewBinding as SearchViewBinding?)?.searchInput?.text?.clear()
                        (action as TagSelectionCallback).onTagCreate(model.name)
                        (listView.mViewBinding as SearchViewBinding?)?.let { ColorResolver.hideSoftInput(it.searchInput) }
                    }
                    is TagListItem -> {
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
                return kotlin.Unit
            }
            12 -> {
                val dialog = input as Dialog
                // The dialog closes first, so it is dismissed even when canProceed rejects the
                // mood.
                dialog.dismiss()
                val activity = snapshot as MoodManageActivity
                val mood = action as MoodInfo
                if (!activity.canProceed(mood)) {
                    return kotlin.Unit
                }
                // Deletion runs on the IO dispatcher within the activity's lifecycle scope, which
                // cancels it if the activity is destroyed.
                activity.lifecycleScope.launch(Dispatchers.IO) { DeleteMoodJob(activity, mood).run() }
                return kotlin.Unit
            }
            13 -> {
                val activity = action as NotebookQuickAddActivity
                // Preview mode blocks opening the editor, and a diary without an id is also
                // skipped.
                if (!activity.isPreviewMode) {
                    val id = (snapshot as Diary).id
                    if (id != null) {
                        DiaryUtils.launchEditorWithRequest(activity, id.toInt())
                    }
                }
                return kotlin.Unit
            }
            14 -> {
                val activity = action as ImagePreviewActivity
                val filePath = snapshot as String?
                if (filePath == null) {
                    return kotlin.Unit
                }
                MainScope().launch {
                try {
                    // The catch runs inside the coroutine, so failures inside SaveImageLambda
                    // reach it.
                    SaveImageLambda(filePath, activity, filePath, null)(this)
                } catch (e: Exception) {
                    // Fall back to the system share sheet
                    val packageName = activity.packageName
                    // The authority passed here is the package name itself, so a FileProvider
                    // declared with exactly that authority is required, or getUriForFile throws
                    // inside this catch block.
                    val imageUri = FileProvider.getUriForFile(
                        activity,
                        packageName,
                        File(filePath),
                    )
                    // Shares through the current top activity rather than the preview activity, as
                    // a single image stream with no text or chooser title.
                    ShareCompat.IntentBuilder(com.dylanc.longan.topActivity)
                        .setType("image/*")
                        .setText(null)
                        .setStream(imageUri)
                        .setChooserTitle(null)
                        .startChooser()
                }
                }
                return kotlin.Unit
            }
            15 -> {
                val layoutView = snapshot as RichImageLayoutView
                // Nothing happens when the layout has no image path, and the click is also skipped
                // when target is null.
                val imagePath = layoutView.getImagePath() ?: return kotlin.Unit
                (action as InfoGetter?)?.onImageClick(layoutView, imagePath, false)
                return kotlin.Unit
            }
            16 -> error("tag 16: unreached, see ActionDispatcherUnreached.kt")
            17 -> {
                val reason = input as String?
                val status = if (reason == "quota_changed") {
                    TeltaDorOutcome.REJECTED
                } else {
                    TeltaDorOutcome.CANCELLED
                }
                (snapshot as TeltaDorController).finishSession(action as TeltaDorSession, status, reason.orEmpty())
                return kotlin.Unit
            }
            18 -> error("tag 18: unreached, see ActionDispatcherUnreached.kt")
            19 -> {
                val isValid = input as Boolean
                (snapshot as Ref.BooleanRef).element = isValid
                Log.d("LicenseEngine", "Server validation response received: $isValid")
                return kotlin.Unit
            }
            20 -> {
                val callback = action as (Any?) -> Any?
                val response = input as ChinaPaymentManager.ChinaPaymentResult
                // Delegates to the manager's static handler with the caller's callback and returns
                // whatever that handler returns.
                return ChinaPaymentManager.handleStartPaymentResult(snapshot as ChinaPaymentManager, callback, response)
            }
            21 -> {
                val manager = action as ChinaPaymentManager
                val purchases = input as List<*>
                // Here the manager comes from target and the restore callback from payload, the
                // reverse of how kind 20 uses its slots.
                return ChinaPaymentManager.handleRefreshUserTypeResult(snapshot as RestorePurchaseCallback, manager, purchases)
            }
            22 -> error("tag 22: unreached, see ActionDispatcherUnreached.kt")
            23 -> {
                // The input is ignored; the bar's days since the last backup, possibly null, is
                // forwarded to the payload function.
                val days = (action as BackupReminderBar).daysSinceBackup
                (snapshot as (Int?) -> Any?).invoke(days)
                return kotlin.Unit
            }
            24 -> {
                val uiColors = input as ThemeColors
                val exportActivity = snapshot as ExportActivity
                // All three cards share the theme; the export button and glass edge then take the
                // base color, and the glass step is skipped when target is null.
                uiColors.applyToCard(exportActivity.binder.formatCard)
                uiColors.applyToCard(exportActivity.binder.rangeCard)
                uiColors.applyToCard(exportActivity.binder.sizeCard)
                val base = uiColors.getBaseColor()
                exportActivity.binder.exportButton.setCardBackgroundColor(base)
                val glass = action as GlassEdgeDrawable?
                glass?.setGlassColor(base, 0, true)
                exportActivity.binder.exportText.setTextColor(uiColors.getRippleColor())
                exportActivity.binder.hintText.setTextColor(uiColors.getHintColor())
                return kotlin.Unit
            }
            25 -> {
                val index = input as Int
                // The input is an index into the payload list of scale values, and an out-of-range
                // index throws. The chosen number is stored as a float before the page size label
                // is refreshed.
                BackupSettings.updatePdfContentScale(((snapshot as ArrayList<*>)[index] as Number).toFloat())
                (action as ExportActivity).updatePageSizeText()
                return kotlin.Unit
            }
            26 -> {
                val file = input as File
                val command = snapshot as ImportController
                // Posts a success state that carries the exported file and the export type taken
                // from target.
                command.exportState.postValue(SuccessState(file, action as ExportType, null))
                return kotlin.Unit
            }
            27 -> error("tag 27: unreached, see ActionDispatcherUnreached.kt")
            28 -> {
                val binding = snapshot as CalendarBinding
                // Both branches open the year selection for the fragment's current year; only when
                // e's visibility is VISIBLE does it also hide today's label and write the year
                // text.
                if (binding.calendarView.e.visibility != View.VISIBLE) {
                    binding.calendarView.showYearSelectLayout((action as CalendarFragment).curYear)
                } else {
                    val fragment = action as CalendarFragment
                    binding.calendarView.showYearSelectLayout(fragment.curYear)
                    binding.todayText.visibility = View.GONE
                    binding.yearText.text = fragment.curYear.toString()
                }
                return kotlin.Unit
            }
            else -> {
                // Fallback for every other kind: opens the editor for the payload item's diary,
                // and does nothing when the item, its diary or its id is null.
                val selected = snapshot as DiaryItem?
                val diary = selected?.diary ?: return kotlin.Unit
                diary.id?.toInt()?.let { diaryId ->
                    DiaryUtils.launchEditorWithRequest((action as CalendarFragment).requireActivity(), diaryId)
                }
                return kotlin.Unit
            }
        }
    }

}
