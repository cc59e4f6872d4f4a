/*
 * SwitchTask is a Runnable that picks one of several jobs by taskId and casts the untyped owner,
 * argument and extra fields to the types that job expects. Job 4 merges selected new tags into the
 * tag table and returns the tag list and resolved selection through a Ref. Job 5 sizes a summary
 * card and fills three auto-scrolling photo rows. Job 6 spaces a horizontal list of timeline
 * styles. Any other id throws IllegalStateException through error(). A caller passing the wrong
 * types for an id gets a ClassCastException.
 */
package app.dispatch4

import kotlinx.coroutines.launch
import android.app.Activity
import android.database.Cursor
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.media.AudioTrack
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Log
import android.util.Rational
import android.view.View
import androidx.camera.core.CameraControl
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.WorkDatabase
import app.ad.DiaryEditorViewModel
import app.ad.EditorLambda
import app.common.util.DataPresenter
import app.diary.model.TagLab
import app.diary.sync.CallbackHub
import app.diary.sync.DiaryDraftSaver
import app.diary.sync.TimelineStyleLambda
import app.media.util.FileMoveUtils
import app.util4.DiaryFileUtils
import app.util5.AppUtils
import app.util6.CommonUtils
import app.util6.MediaUtils
import app.widget.MetaLayerController
import com.google.android.gms.internal.measurement.w1_2
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.editor.hint.DiaryEditorHintGuide.Step
import com.lp.diary.time.lock.feature.editor.style.StylePanel
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import com.lp.diary.time.lock.feature.summary.PhotoAdapter
import com.lp.diary.time.lock.feature.summary.SummaryActivity
import com.lp.diary.time.lock.feature.summary.SummaryDefaultMarker
import com.lp.diary.time.lock.feature.summary.SummaryViews
import com.lp.diary.time.lock.feature.summary.SummaryListener
import com.drake.brv.BindingAdapter
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.lp.diary.time.lock.feature.summary.SummaryMarker
import com.lp.diary.time.lock.feature.timeline.style.TimeLineDesignActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import app.dispatch5.MultiTypeHandler
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams as ConstraintLayoutParams
import payment.WeChatPaymentHandler
import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import kotlin.math.max

class SwitchTask(
    @JvmField val taskId: Int,
    @JvmField val owner: Any?,
    @JvmField val argument: Any?,
    @JvmField val extra: Any?,
) : Runnable {

    override fun run() {
        when (taskId) {
            0 -> error("tag 0: library copy, see SwitchTaskLibraryCopies.kt")

            1 -> error("tag 1: library copy, see SwitchTaskLibraryCopies.kt")

            2 -> error("tag 2: library copy, see SwitchTaskLibraryCopies.kt")

            3 -> error("tag 3: library copy, see SwitchTaskLibraryCopies.kt")

            4 -> {
                val db = owner as AppDatabase
                val tags = db.entryDao().getAll()
                val tags_ = tags.toMutableList()
                val bindTagUuidMap: MutableMap<String, String> = LinkedHashMap()
                // The highest existing sortNum, or -1 for an empty table, so new tags are numbered
                // from the next value; with existing sortNums 0, 3 and 5, the first new tag gets
                // 6.
                val maxOrder = tags_.maxByOrNull { tagLab -> (tagLab as TagLab).sortNum }?.sortNum ?: -1
                var start = maxOrder + 1
                val holder = argument as StylePanel
                // Only new items whose uuid is selected are handled. Names are matched against
                // tags_, which also grows with tags inserted in this loop, so a repeated name
                // among new items is inserted once and later copies map to it.
                holder.newItems.filter { holder.selectedValues.contains(it.uuid) }
                    .forEach { newTag ->
                        val oldTag = tags_.firstOrNull { (it.name == newTag.name) }
                        if (oldTag != null) {
                            // The new uuid is not inserted. It is redirected to the existing tag's
                            // uuid so the selection below points at the stored row.
                            bindTagUuidMap[newTag.uuid] = oldTag.uuid
                        } else {
                            // Post-increment hands out start and then advances it, so successive
                            // inserted tags get consecutive sortNums.
                            val cacheOrder = start++
                            val tag_ = newTag.copy(sortNum = cacheOrder, lastUpdateTime = System.currentTimeMillis())
                            db.entryDao().insert(tag_)
                            tags_.add(tag_)
                        }
                    }
                // The selection is translated to stored uuids. distinct() drops the duplicates
                // that appear when two selected items resolve to the same existing tag. The pair
                // is then handed back through the Ref in extra.
                val oldTags = holder.selectedValues.map { bindTagUuidMap[it] ?: it }.distinct()
                val tagPair = Pair(oldTags, tags_)
                (extra as Ref.ObjectRef<Pair<List<String>, List<TagLab>>>).element = tagPair
            }

            5 -> {
                val binding = (owner as SummaryActivity).binding
                binding.iconSeven.layoutParams.apply {
                    if (this is ConstraintLayoutParams) {
                        // The icon width follows its height at 148/637, so a 637px tall icon is
                        // 148px wide. The right margin scales with the card width plus a fixed
                        // 9dp.
                        width = (binding.iconSeven.height * 148f / 637f).toInt()
                        rightMargin = (binding.cardThree.width * 40f / 350f + AppUtils.dpToPx(9)).toInt()
                    }
                }
                @Suppress("UNCHECKED_CAST") val photos = argument as MutableList<Any>
                com.tencent.mm.opensdk.modelbiz.a_2.s(
                    Thread.currentThread().name,
                    ":",
                    "photoList.size = ${photos.size} binding.cardSummaryFilmContent.height = ${binding.cardThree.height}",
                    "SummaryActivity"
                )
                val measureHeight = binding.cardThree.height
                val filmContent = binding.cardThree
                val holder = extra as SummaryViews
                // An empty list gets one placeholder. Without it, the repeat loop below would
                // never grow src and would not end, and the modulo by photos.size would divide by
                // zero.
                if (photos.size == 0) {
                    photos.add(SummaryDefaultMarker())
                }
                filmContent.layoutParams.apply {
                    if (this is ConstraintLayoutParams) {
                        rightMargin = (measureHeight * 98f / 490f).toInt()
                    }
                }
                val photoSize = (measureHeight * 12f / 490f).toInt()
                // At least 21 cells are shown. For 5 photos, src grows 5, 10, 15, 20, 25 and is
                // trimmed to 21.
                val count = max(photos.size, 21)
                val src: MutableList<Any> = mutableListOf()
                while (src.size < count) {
                    src.addAll(photos)
                }
                val limited = src.take(count)
                var startIndex = 0
                // The cells are split into three rows, and the last row takes the remainder; 23
                // cells give rows of 7, 7 and 9.
                val average = count / 3
                val remainder = count % 3
                val moderateList = mutableListOf<List<Any>>()
                (0..2).forEach { rowIndex ->
                    val extra = if (rowIndex < 2) 0 else remainder
                    val endIndex = startIndex + average + extra
                    moderateList.add(limited.subList(startIndex, endIndex))
                    startIndex = endIndex
                }
                // Four photoSize gaps are taken from the card height before splitting it into
                // three rows. At a height of 490, photoSize is 12 and each row is (490 - 48) / 3 =
                // 147.
                val cheight = (measureHeight - photoSize * 4) / 3
                holder.recyclerViewList.forEachIndexed { index, view ->
                    if (index < 3) {
                        val adapter = PhotoAdapter(holder.context, moderateList[index] as List<SummaryMarker>, cheight, photoSize)
                        view.setLayoutManager(LinearLayoutManager(holder.context, LinearLayoutManager.HORIZONTAL, false))
                        view.setAdapter(adapter)
                        view.setLoopingRecyclerViewListener(object : SummaryListener {})
                        // The outer rows scroll one way and the middle row the other.
                        if (index == 0 || index == 2) {
                            view.setScrollDirection(true)
                        } else {
                            view.setScrollDirection(false)
                        }
                        view.setVisibility(View.VISIBLE)
                    } else {
                        // Only three rows of data exist, so any further row view is hidden.
                        view.setVisibility(View.GONE)
                    }
                }

                holder.recyclerViewList.forEach {
                    // Starts far into the looping range at a multiple of photos.size. For 5
                    // photos, 1073741823 % 5 = 3, giving 1073741820, so each row can scroll a long
                    // way in either direction.
                    val position = (1073741823 - (1073741823 % photos.size))
                    it.scrollToPosition(position)
                    // The touching flag keeps autoScrollRunnable from being posted a second time
                    // to the same handler.
                    if (!it.touching) {
                        it.touching = true
                        it.scrollHandler.post(it.autoScrollRunnable)
                    }
                }
            }

            6 -> {
                val interval = AppUtils.dpToPx(40)
                val recyclerView = owner as RecyclerView
                val width = recyclerView.width
                val list = argument as ArrayList<Int>
                // The width left after each item's 40dp slot is split by four. At 1080px wide with
                // a 120px interval and 6 items, this gives (1080 - 720) / 4 = 90.
                val space = (width - list.size * interval) / 4f
                val minSpace = AppUtils.dpToPxFloat(5)
                // The step never drops below 5dp, even when the items overflow the width and space
                // goes negative.
                val step = if (space < minSpace) minSpace else space
                recyclerView.linear(0)
                // interval + step is passed to the item binder as the per-item pitch, and the Int
                // list becomes the adapter's models.
                recyclerView.setup(TimelineStyleLambda(extra as TimeLineDesignActivity, interval + step, recyclerView, 2) as BindingAdapter.(RecyclerView) -> Unit).models = list
            }

            7 -> error("tag 7: library copy, see SwitchTaskLibraryCopies.kt")

            8 -> error("tag 8: library copy, see SwitchTaskLibraryCopies.kt")

            9 -> error("tag 9: library copy, see SwitchTaskLibraryCopies.kt")

            10 -> error("tag 10: library copy, see SwitchTaskLibraryCopies.kt")

            11 -> error("tag 11: library copy, see SwitchTaskLibraryCopies.kt")

            12 -> error("tag 12: library copy, see SwitchTaskLibraryCopies.kt")

            13 -> error("tag 13: library copy, see SwitchTaskLibraryCopies.kt")

            14 -> error("tag 14: library copy, see SwitchTaskLibraryCopies.kt")

            else -> error("tag else: library copy, see SwitchTaskLibraryCopies.kt")
        }
    }
}
