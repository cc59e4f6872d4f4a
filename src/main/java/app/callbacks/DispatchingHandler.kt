/*
 * Acts as a single two-argument callback that does one of many unrelated UI, sync, export and file
 * tasks, chosen by the integer kind given at construction. Each call to invoke casts both
 * arguments and the stored target to the types its branch expects, so a kind must always be paired
 * with a matching target and argument types, or a ClassCastException follows. Many branches return
 * Unit, while the date-range lookup, tag move, list comparison, sync metadata and delimiter search
 * return values the caller consumes. Longer branches are moved into private helpers that share the
 * same target field; no other state is kept between calls.
 */
package app.callbacks

import kotlinx.coroutines.ensureActive
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Canvas
import android.graphics.ColorSpace
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.drake.brv.BindingAdapter
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.material.card.MaterialCardView
import com.lp.common.uimodule.search.TagSearchListView
import com.lp.diary.time.lock.data.cloud.CloudSwitchTask
import com.lp.diary.time.lock.data.cloud.DiarySyncMetadata
import com.lp.diary.time.lock.feature.backup.BackupActivity
import com.lp.diary.time.lock.feature.backup.ExportActivity
import com.lp.diary.time.lock.feature.dialog.DialogActionHandler
import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity
import com.lp.diary.time.lock.feature.editor.style.AssStyle
import com.lp.diary.time.lock.feature.list.PerActivity
import com.lp.diary.time.lock.feature.list.PremiumFeatureItem
import com.lp.diary.time.lock.feature.list.PremiumGate
import com.lp.diary.time.lock.feature.list.PremiumTitleItem
import com.lp.diary.time.lock.feature.list.PurchaseListAction
import com.lp.diary.time.lock.feature.location.DeviceLocationProvider
import com.lp.diary.time.lock.feature.location.LocationResult
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity
import com.lp.diary.time.lock.feature.panel.background.BgItem
import com.lp.diary.time.lock.feature.panel.background.BgSelectPage
import com.lp.diary.time.lock.feature.photowall.PhotoWallActivity
import com.lp.diary.time.lock.feature.sync.SyncErrorBean
import com.lp.diary.time.lock.feature.sync.SyncErrorHelpActivity
import com.lp.diary.time.lock.feature.topic.TemplateAndTopicActivity
import com.lp.diary.time.lock.feature.topic.TemplateDragCallback
import com.lp.diary.time.lock.feature.topic.TemplateShowModel
import com.lp.diary.time.lock.feature.topic.TemplateTopicCallback
import dev.obtafen.ui.CoverImageView
import dev.obtafen.ui.PNGRegionDecoder
import java.io.File
import java.io.IOException
import java.lang.reflect.Modifier
import java.util.Calendar
import java.util.Collections
import kotlin.coroutines.CoroutineContext
import kotlin.io.OnErrorAction
import kotlin.math.sqrt
import per.goweii.layer.dialog.DialogLayer
import notebook.MediaJsonReader
import notebook.Notebook
import app.dialog2.MultiActionLambda
import app.common.util.ColorResolver
import app.notebook.ui.NotebookHost
import app.notebook.ui.NotebookPdfExportDialog
import app.notebook.ui.PageRenderer
import app.notebook.ui.PdfNotebookWriter
import app.teltador.SwitchCallback
import app.diary.sync.InsetHeight
import app.dialog.DialogExtraAction
import app.china.ChinaLoginMessageCallback
import app.diary.dispatch.LambdaDispatcher
import app.onboarding.RecyclerAnimationRunnable
import app.toast.ToastHelper
import app.webdav.WebDAVAccountInfo
import app.diary.content.DiarySyncRepository
import app.core.bridge.TaggedHolder
import net.AppInfoUtil
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils
import app.diary.dispatch.PhotoWallItem

/**
 * Two-argument callback whose behaviour is chosen by [kind];
 * [target] holds the object the chosen branch works on.
 */
class DispatchingHandler(
    @JvmField val kind: Int,
    @JvmField val target: Any?
) : (Any?, Any?) -> Any? {

    // Compares two lists element by element with the given comparator.
    constructor(comparator: (Any?, Any?) -> Any?) : this(19, comparator)

    /**
     * Dispatches on kind; kinds 0 to 25 have their own branches and any other value, including
     * negatives, falls into the delimiter search at the end.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {

            // Packs the two inset values into an InsetHeight and publishes it on the preview
            // activity's resultRegistry value.
            0 -> {
                val top = p1 as Int
                val bottom = p2 as Int
                ((target as DiaryPreviewActivity)).resultRegistry.value = InsetHeight(top, bottom)
                Unit
            }
            1 -> {
                // Runs the cloud switch task before dismissing the dialog; the clicked view is
                // only cast.
                val dialog = p1 as DialogLayer
                val view = p2 as View
                (target as CloudSwitchTask).invoke()
                dialog.dismiss(true)
                Unit
            }
            2 -> {
                val layer = p1 as DialogLayer
                val view = p2 as View
                // The target may be null, and so may its onClick; in either case the click does
                // nothing besides the casts.
                val buttonClickListener = target as DialogExtraAction?
                buttonClickListener?.onClick?.invoke()
                Unit
            }
            3 -> {
                val notebook = p1 as Notebook
                val cover = p2 as CoverImageView
                (target as NotebookHost).openWithCover(notebook, cover)
                Unit
            }
            4 -> {
                // Either bound may be null; the date-range flag is set only when both are present,
                // yet each non-null bound is still copied into its calendar before the dialog
                // refreshes.
                val fromDate = p1 as Long?
                val toDate = p2 as Long?
                val dateRange = fromDate != null && toDate != null
                val dialog = target as NotebookPdfExportDialog
                dialog.useDateRange = dateRange
                if (fromDate != null) dialog.fromDate.timeInMillis = fromDate
                if (toDate != null) dialog.toDate.timeInMillis = toDate
                dialog.refreshDateRange()
                Unit
            }
            // Draws a media element scaled into its page rectangle.
            5 -> {
                val jsonReader = p1 as MediaJsonReader
                val canvas = p2 as Canvas
                // Nothing is drawn when the element has no resource id or the renderer returns no
                // bitmap for it; 1200 is passed unchanged to loadBitmap.
                val key = jsonReader.resourceId
                if (key != null) {
                    val bitmap = (target as PageRenderer).lock.loadBitmap(1200, key)
                    if (bitmap != null) {
                        // The rect array holds x, y, width and height, so right and bottom add the
                        // width and height to the left and top before converting.
                        val r = requireNotNull(jsonReader.rect)
                        // Element coordinates are in 1/25400 inch, the page in points.
                        val left = r[0].toFloat() * 72f
                        val top = r[1].toFloat() * 72f / 25400
                        val right = (r[2].toInt() + r[0].toInt()) * 72f / 25400
                        val bottom = (r[3].toInt() + r[1].toInt()) * 72f / 25400
                        // left was only multiplied by 72 above, so dividing here gives the same
                        // unit as the other three edges.
                        val ras = RectF(left / 25400, top, right, bottom)
                        val sourceRows = jsonReader.sourceRows
                        val media = jsonReader.media
                        // With a source row range, only those rows are cut out: the row numbers
                        // are scaled from media height to bitmap height, e.g. rows 100 to 300 of a
                        // 1000-high media on a 500-high bitmap become source rows 50 to 150, then
                        // stretched into the whole target rectangle.
                        if (sourceRows != null && media != null) {
                            val rowTop = bitmap.height.toDouble() * sourceRows[0].toInt()
                            val mediaHeight = media.height.toDouble()
                            val rowBottom = (bitmap.height.toDouble() * sourceRows[1].toInt() / mediaHeight).toInt()
                            canvas.drawBitmap(
                                bitmap,
                                Rect(0, (rowTop / mediaHeight).toInt(), bitmap.width, rowBottom),
                                ras,
                                Paint(Paint.FILTER_BITMAP_FLAG)
                            )
                        } else {
                            // Otherwise the whole bitmap is fitted inside the rectangle by the
                            // smaller scale factor and centred, keeping its aspect ratio; a
                            // 400x200 bitmap in a 100x100 box scales by 0.25 to 100x50, offset 25
                            // from the top.
                            val a1 = Math.min(ras.width() / bitmap.width, ras.height() / bitmap.height)
                            val a2 = bitmap.width * a1 / 2
                            val a3 = bitmap.height * a1 / 2
                            canvas.drawBitmap(
                                bitmap, null,
                                RectF(
                                    ras.centerX() - a2,
                                    ras.centerY() - a3,
                                    ras.centerX() + a2,
                                    ras.centerY() + a3
                                ),
                                Paint(Paint.FILTER_BITMAP_FLAG)
                            )
                        }
                        // The bitmap is recycled right after drawing, so it must not be kept or
                        // reused by the renderer.
                        bitmap.recycle()
                    }
                }
                Unit
            }
            // Decodes the needed region of a media file at PDF resolution and draws it.
            6 -> error("tag 6: library copy, see DispatchingHandlerLibraryCopies.kt")
            7 -> {
                val metadata = p1 as DiarySyncMetadata
                // The second argument is only checked to be a Long; the result is a copy of the
                // metadata whose place ids are narrowed to the active ones, with a null list
                // treated as empty.
                p2 as Long
                val placeIds = metadata.placeIds
                val publicPlaceIds = ((target as DiarySyncRepository)).activePlaceIds(placeIds ?: emptyList())
                metadata.copy(placeIds = publicPlaceIds)
            }
            // Moves a tag in the visible list and, when unfiltered, in the full list.
            8 -> {
                val from = p1 as Int
                val to = p2 as Int
                val adapter = ((target as TagSearchListView)).tagListAdapter
                val items = adapter.items
                // Out-of-range indices return false without touching either list.
                if (from < 0 || from >= items.size || to < 0 || to >= items.size) {
                    return false
                }
                // Adjacent swaps shift the item one step at a time, so moving from 1 to 3 swaps
                // (1,2) then (2,3), leaving the old items 2 and 3 shifted up one slot, which
                // matches notifyItemMoved.
                if (from < to) {
                    for (i in from until to) {
                        Collections.swap(items, i, i + 1)
                    }
                } else {
                    for (i in from downTo to + 1) {
                        Collections.swap(items, i, i - 1)
                    }
                }
                adapter.notifyItemMoved(from, to)
                // When no filter is active the same indices are replayed on the full list so both
                // stay in the same order; while filtered only the visible list changes.
                if (!((target as TagSearchListView)).isFiltered) {
                    val allItems = ((target as TagSearchListView)).allItems
                    if (from < to) {
                        for (i in from until to) {
                            Collections.swap(allItems, i, i + 1)
                        }
                    } else {
                        for (i in from downTo to + 1) {
                            Collections.swap(allItems, i, i - 1)
                        }
                    }
                }
                true
            }
            9 -> {
                val startDate = p1 as Long?
                val endDate = p2 as Long?
                val editDate = if (endDate != null) {
                    Calendar.getInstance().apply {
                        timeInMillis = endDate
                        add(Calendar.DATE, 1)
                    }.timeInMillis
                } else null
                val activity = target as NotebookQuickAddActivity
                // The quick-add state is reset only when either stored bound actually changes, so
                // repeating the same selection keeps the current state.
                if (activity.startDate != startDate || activity.endDate != editDate) {
                    activity.startDate = startDate
                    activity.endDate = editDate
                    activity.resetRemoving()
                }
                Unit
            }
            10 -> {
                val code = p1 as String?
                val errCode = p2 as Int
                val wrappedCallback = target as ChinaLoginMessageCallback
                // A non-null authorization code is sent with the wechatLogin request and the
                // wrapped callback is handed to the request inside a TaggedHolder; without a code,
                // error code -2 reports a cancellation and every other code reports failure with a
                // resource string.
                if (code != null) {
                    Log.i(
                        "WechatLoginManager",
                        "${Thread.currentThread().name}:微信授权成功，开始服务端登录"
                    )
                    val cb = TaggedHolder(26, wrappedCallback)
                    val params = HashMap<String, String>()
                    params["code"] = code
                    AppInfoUtil.post(
                        AppInfoUtil.buildUrl("/user/wechatLogin"),
                        params,
                        cb
                    )
                } else if (errCode == -2) {
                    wrappedCallback.invoke(false, "cancelled", null)
                } else {
                    wrappedCallback.invoke(false, androidx.work.impl.model.f.k(2131954003), null)
                }
                Unit
            }
            11 -> {
                updatePhotos(p1, p2)
            }
            12 -> {
                // Writes the picked range straight into the export search filter as its min and
                // max time, then redraws the range label.
                val from = p1 as Long
                val to = p2 as Long
                val viewModel = ((target as ExportActivity)).getViewModel()
                viewModel.searchFilter.minTime = from
                viewModel.searchFilter.maxTime = to
                (target as ExportActivity).updateDateRangeText()
                Unit
            }
            13 -> {
                onSaveClick(p1, p2)
            }
            14 -> {
                invokeDialogAction(p1, p2)
            }
            15 -> {
                startBackupActivity(p1, p2)
            }
            16 -> {
                setupPerListAdapter(p1, p2)
            }
            17 -> {
                onLocationFailure(p1, p2)
            }
            18 -> {
                setupBgList(p1, p2)
            }
            19 -> {
                compareLists(p1, p2)
            }
            20 -> {
                setupErrorList(p1, p2)
            }
            21 -> {
                setupTemplateList(p1, p2)
            }
            22 -> {
                handleFileError(p1, p2)
            }
            23 -> {
                error("tag 23: library copy, see DispatchingHandlerLibraryCopies.kt")
            }
            24 -> {
                error("tag 24: library copy, see DispatchingHandlerLibraryCopies.kt")
            }
            25 -> {
                reportProgress(p1, p2)
            }
            // Finds the next delimiter at or after the given index.
            else -> {
                val sequence = p1 as CharSequence
                val startIndex = p2 as Int
                // Searches for any of the target characters from startIndex on, case-sensitively,
                // and returns the match index with a length of 1, or null when none is found.
                val index = sequence.indexOfAny(target as CharArray, startIndex, false)
                if (index >= 0) Pair(index, 1) else null
            }
        }
    }

    /**
     * The target decides how to handle each file error; only a TERMINATE answer stops the walk by
     * throwing FileSystemException for that file, and any other answer lets it go on.
     */
    private fun handleFileError(p1: Any?, p2: Any?): Any {
        val file = p1 as File
        val exception = p2 as IOException
        return if ((target as (Any?, Any?) -> Any?)
                .invoke(file, exception) == OnErrorAction.TERMINATE
        ) {
            throw kotlin.io.FileSystemException(file)
        } else {
            Unit
        }
    }

    private fun startBackupActivity(p1: Any?, p2: Any?): Any {
        val dialog = p1 as DialogLayer
        val view = p2 as View
        // The intent extras come from an empty pair array, so BackupActivity starts with no extra
        // arguments.
        val bundle = W1_2.x(*arrayOf<Pair<String, Any?>>())
        val context = target as AppCompatActivity
        context.startActivity(
            Intent(context, BackupActivity::class.java).putExtras(bundle)
        )
        return Unit
    }

    /**
     * Passes only the dialog to the action handler; the clicked view is ignored.
     */
    private fun invokeDialogAction(p1: Any?, p2: Any?): Any {
        val dialog = p1 as DialogLayer
        val view = p2 as View
        (target as DialogActionHandler<Any?, Any?>).invoke(dialog)
        return Unit
    }

    private fun updatePhotos(p1: Any?, p2: Any?): Any {
        val photos = p1 as List<*>
        val time = p2 as Long?
        val activity = target as PhotoWallActivity
        // A null time leaves the saved end time as it was.
        time?.let { activity.savedEndTime = it }
        val recyclerView = activity.findViewById<RecyclerView>(2131363328)
        val emptyView = activity.findViewById<View>(2131362443)

        // An empty photo list hides the grid and shows the empty view, and leaves the adapter's
        // items untouched.
        if (photos.isEmpty()) {
            recyclerView.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
            emptyView.visibility = View.GONE

            activity.adapter.items = photos as List<PhotoWallItem>
            activity.adapter.notifyDataSetChanged()
            recyclerView.post(RecyclerAnimationRunnable(recyclerView, 1))

            // The adapter is attached only on the first non-empty update; later calls reuse it and
            // rely on notifyDataSetChanged.
            if (recyclerView.adapter == null) {
                recyclerView.adapter = activity.adapter
            }

            // Tell the adapter whether the grid shows three columns.
            val layoutManager = recyclerView.layoutManager
            if (layoutManager is StaggeredGridLayoutManager) {
                // Compact mode is on exactly when the staggered grid has three spans; with any
                // other layout manager the flag is not touched.
                val newColumns = if (layoutManager.spanCount == 3) true else false
                activity.adapter .compactMode =  newColumns
                activity.adapter.notifyDataSetChanged()
            }
        }
        return Unit
    }

    private fun onSaveClick(p1: Any?, p2: Any?): Any {
        val dialog = p1 as DialogLayer
        val saveButton = p2 as View

        // Each field is looked up again from the dialog's root view; all three values are trimmed,
        // so whitespace-only input counts as empty.
        val rootView = dialog.R_4().f() as ViewGroup
        val nameEditText = rootView.findViewById<TextView>(2131363444)
        val name = nameEditText.text.toString().trim()

        val urlEditText = (dialog.R_4().f() as ViewGroup).findViewById<TextView>(2131361850)
        val url = urlEditText.text.toString().trim()

        val userEditText = (dialog.R_4().f() as ViewGroup).findViewById<TextView>(2131363211)
        val user = userEditText.text.toString().trim()

        // Fields are checked in the order name, url, user and only the first empty one shows a
        // warning; the dialog stays open until all three are filled.
        when {
            name.isEmpty() -> {
                ToastHelper.showWarn(androidx.work.impl.model.f.k(2131952081), false)
            }
            url.isEmpty() -> {
                ToastHelper.showWarn(androidx.work.impl.model.f.k(2131952077), false)
            }
            user.isEmpty() -> {
                ToastHelper.showWarn(androidx.work.impl.model.f.k(2131952079), false)
            }
            else -> {
                ColorResolver.hideKeyboard(nameEditText)

                // The constructor receives user first, then name, then url.
                val config = WebDAVAccountInfo(user, name, url)

                ((target as SwitchCallback)).invoke(config)
                dialog.dismiss(true)
            }
        }
        return Unit
    }

    private fun onLocationFailure(p1: Any?, p2: Any?): Any {
        val result = p1 as LocationResult
        // Only the failure reaches the target callback; the location result is cast and dropped.
        val failure = p2 as DeviceLocationProvider.Failure
        (target as (Any?) -> Any?).invoke(failure)
        return Unit
    }

    private fun compareLists(
        p1: Any?,
        p2: Any?
    ): Int {
        val list1 = p1 as List<*>
        val list2 = p2 as List<*>

        // Compares the lists lexicographically with the target comparator, which must return a
        // Number; the first non-zero result wins, and on a shared prefix the shorter list sorts
        // first, e.g. [1,2] against [1,2,3] gives -1.
        val min = Math.min(list1.size, list2.size)
        for (i in 0 until min) {
            val cmp = ((target as (Any?, Any?) -> Any?).invoke(list1[i], list2[i]) as Number).toInt()
            if (cmp != 0) return cmp
        }
        return list1.size.compareTo(list2.size)
    }

    private fun reportProgress(p1: Any?, p2: Any?): Any {
        val done = p1 as Int
        val total = p2 as Int
        // Maps progress into the range 0.1 to 0.65, e.g. 5 of 10 gives 0.375; a total below 1 is
        // treated as 1 to avoid dividing by zero, and done above total goes past 0.65.
        val progress = done * 0.55 / (if (total < 1) 1 else total) + 0.1
        (target as LambdaDispatcher).invoke(progress)
        return Unit
    }

    private fun setupPerListAdapter(
        p1: Any?,
        p2: Any?
    ): Any {
        val setup = p1 as BindingAdapter
        val recyclerView = p2 as RecyclerView

        val map = setup.f_2
        // Each item type is bound to its layout id: interface types go through setup.a, other
        // classes are put directly into the map.
        if (Modifier.isInterface(PremiumTitleItem::class.java.modifiers)) {
            setup.a(PremiumTitleItem::class.java, { _: Any, _: Int -> 2131558605 })
        } else {
            map.put(PremiumTitleItem::class.java, { _: Any, _: Int -> 2131558605 })
        }

        if (Modifier.isInterface(PremiumFeatureItem::class.java.modifiers)) {
            setup.a(PremiumFeatureItem::class.java, { _: Any, _: Int -> 2131558603 })
        } else {
            map.put(PremiumFeatureItem::class.java, { _: Any, _: Int -> 2131558603 })
        }

        if (Modifier.isInterface(PremiumGate::class.java.modifiers)) {
            setup.a(PremiumGate::class.java, { _: Any, _: Int -> 2131558602 })
        } else {
            map.put(PremiumGate::class.java, { _: Any, _: Int -> 2131558602 })
        }

        // The purchase action built with the activity is stored in setup.d once all three types
        // are registered.
        setup.d = PurchaseListAction(target as PerActivity, 1)
        return Unit
    }

    private fun setupBgList(
        p1: Any?,
        p2: Any?
    ): Any {
        val setup = p1 as BindingAdapter
        val recyclerView = p2 as RecyclerView

        // Same per-type registration as the premium list, here for a single item type; the
        // dispatcher built with kind 26 and the background page is stored in setup.d.
        if (Modifier.isInterface(BgItem::class.java.modifiers)) {
            setup.a(BgItem::class.java, { _: Any, _: Int -> 2131558590 })
        } else {
            setup.f_2.put(BgItem::class.java, { _: Any, _: Int -> 2131558590 })
        }
        setup.d = LambdaDispatcher(26, target as BgSelectPage)
        return Unit
    }

    private fun setupErrorList(
        p1: Any?,
        p2: Any?
    ): Any {
        val setup = p1 as BindingAdapter
        val recyclerView = p2 as RecyclerView

        // Registers the sync error row layout by the same interface check and stores a kind 28
        // dispatcher built with the help activity in setup.d.
        if (Modifier.isInterface(SyncErrorBean::class.java.modifiers)) {
            setup.a(SyncErrorBean::class.java, { _: Any, _: Int -> 2131558798 })
        } else {
            setup.f_2.put(SyncErrorBean::class.java, { _: Any, _: Int -> 2131558798 })
        }
        setup.d = LambdaDispatcher(28, target as SyncErrorHelpActivity)
        return Unit
    }

    private fun setupTemplateList(
        p1: Any?,
        p2: Any?
    ): Any {
        val setup = p1 as BindingAdapter
        val recyclerView = p2 as RecyclerView

        if (Modifier.isInterface(TemplateShowModel::class.java.modifiers)) {
            setup.a(TemplateShowModel::class.java, { _: Any, _: Int -> 2131558610 })
        } else {
            setup.f_2.put(TemplateShowModel::class.java, { _: Any, _: Int -> 2131558610 })
        }

        // Besides the row layout and setup.d, the template list also gets a touch helper built
        // from the activity's drag callback.
        setup.d = TemplateTopicCallback(target as TemplateAndTopicActivity, 1)

        // Drag-to-reorder for the template list.
        setup.j = ItemTouchHelper(TemplateDragCallback(target as TemplateAndTopicActivity)).apply {
            // The helper is attached through setup.a before being stored in setup.j.
            attachToRecyclerView(setup.a)
        }

        return Unit
    }
}
