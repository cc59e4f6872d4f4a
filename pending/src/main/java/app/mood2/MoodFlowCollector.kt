package app.mood2

import android.util.Log
import android.view.animation.PathInterpolator
import androidx.compose.ui.platform.a0_2
import androidx.datastore.core.O_2
import androidx.datastore.core.Y_2
import androidx.lifecycle.L_2
import androidx.lifecycle.M_2
import androidx.paging.J0_2
import androidx.paging.N0_2
import androidx.paging.Z_2
import androidx.paging.w1_2
import androidx.paging.y1_2
import androidx.slidingpanelayout.widget.SlidingPaneLayout
import app.channels.ElementSink
import app.channels.SignalSink
import app.sessions.SessionSnapshot
import app.sessions.SessionUpdateHandler
import app.transition.BoundsTransition
import app.transition.DelayedTransitions
import com.google.firebase.sessions.SharedSessionRepositoryImpl.NotificationType
import com.lp.diary.time.lock.feature.editor.style.LocationPickerPanel
import com.lp.diary.time.lock.feature.editor.style.DiaryScreen
import com.lp.diary.time.lock.feature.location.LocationSelection
import com.lp.diary.time.lock.feature.location.NamedPlace
import com.lp.diary.time.lock.feature.location.UsedPlace
import com.lp.diary.time.lock.feature.mood.MoodManageActivity
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity
import com.tencent.mm.opensdk.modelbiz.a_2
import app.diary.model.MoodInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

// One collector shared by several flows; `type` selects what is done with each emitted value.
class MoodFlowCollector(
    private val type: Int,
    private val target: Any
) : FlowCollector<Any?> {

    /**
     * This constructor fixes the type at 5, so every emitted value is forwarded unchanged to the
     * sink.
     */
    constructor(channel: ElementSink) : this(5, channel)

    /**
     * Each branch casts both value and target without checks. A type paired with the wrong target
     * or value throws ClassCastException inside the collecting coroutine.
     */
    override suspend fun emit(value: Any?) {
        when (type) {
            0 -> {
                val newMoods = value as List<*>
                val logMsg = "收到数据库更新，共" + newMoods.size + "条"
                a_2.v(Thread.currentThread().getName(), ":", logMsg, "MoodManageActivity")
                val activity = target as MoodManageActivity
                val currentList = activity.moods
                var changed = true
                // Lists of different sizes count as changed without a per-item look. Lists of
                // equal size are compared position by position.
                if (currentList.size == newMoods.size) {
                    changed = false
                    val size = currentList.size
                    // The comparison is by index, so the same moods in a new order count as a
                    // change. The loop stops at the first difference.
                    for (i in 0 until size) {
                        val oldItem = currentList[i] as MoodInfo
                        val newItem = newMoods[i] as MoodInfo
                        if (oldItem.uuid != newItem.uuid) {
                            val diffMsg = "Diff检查：位置" + i + " UUID变化 " + oldItem.uuid + " -> " + newItem.uuid
                            a_2.v(Thread.currentThread().getName(), ":", diffMsg, "MoodManageActivity")
                            changed = true
                            break
                        } else if (oldItem.getDisplayName(null) != newItem.getDisplayName(null) || oldItem.score != newItem.score || oldItem.coreFileName != newItem.coreFileName || oldItem.moodColor != newItem.moodColor || oldItem.sortNum != newItem.sortNum) {
                            val diffMsg = "Diff检查：位置" + i + " 属性变化 " + oldItem.name
                            a_2.v(Thread.currentThread().getName(), ":", diffMsg, "MoodManageActivity")
                            changed = true
                            break
                        }
                    }
                } else {
                    val diffMsg = "Diff检查：数量变化 " + currentList.size + " -> " + newMoods.size
                    a_2.v(Thread.currentThread().getName(), ":", diffMsg, "MoodManageActivity")
                }

                if (!changed) {
                    Log.d("MoodManageActivity", Thread.currentThread().getName() + ":数据无变化，跳过UI刷新")
                } else {
                    Log.d("MoodManageActivity", Thread.currentThread().getName() + ":数据有变化，刷新UI")
                    // The activity keeps the same list object and only its contents are replaced.
                    // The adapter is then told that the whole data set changed.
                    currentList.clear()
                    @Suppress("UNCHECKED_CAST")
                    currentList.addAll(newMoods as List<MoodInfo>)
                    activity.moodAdapter.notifyDataSetChanged()
                }
            }
            // The emitted list is ignored. Any emission just triggers a search refresh.
            1 -> {
                val items = value as List<*>
                val activity = target as NotebookQuickAddActivity
                activity.refreshSearch()
            }
            2 -> {
                val floatValue = (value as Number).toFloat()
                target as a0_2
                target.a.i(floatValue)
            }
            3 -> {
                val update = value as Unit
                val depsAnimatable = target as O_2
                if (depsAnimatable.h.D() !is Y_2) {
                    depsAnimatable.f(true)
                }
            }
            4 -> {
                val livedata = target as M_2
                // The value is handed to L_2 running in livedata.b, and emit does not return until
                // that block finishes.
                withContext(livedata.b, L_2(livedata, value, null) as suspend CoroutineScope.() -> Unit)
            }
            5 -> {
                target as ElementSink
                target.send(value)
            }
            6 -> {
                val value5 = value as J0_2
                val producer = (target as w1_2) as y1_2
                producer.a.c(value5)
            }
            7 -> {
                val op = value as Unit
                target as SignalSink
                target.send(op)
            }
            8 -> {
                val result = value as Z_2
                val job = target as androidx.paging.c_2
                withContext(job.b, N0_2(result, job, null) as suspend CoroutineScope.() -> Unit)
            }
            9 -> {
                val info = value as androidx.window.layout.f
                val target = target as androidx.slidingpanelayout.widget.c_2
                val adapter = target.d
                // When d is null the new layout info is dropped rather than stored.
                if (adapter != null) {
                    val layout = adapter.b as SlidingPaneLayout
                    layout.w = info
                    val changeBounds = BoundsTransition()
                    // The bounds change runs for 300 ms on a cubic curve through (0.2, 0) and (0,
                    // 1).
                    changeBounds.duration = 300L
                    changeBounds.interpolator = PathInterpolator(0.2f, 0.0f, 0.0f, 1.0f)
                    DelayedTransitions.begin(layout, changeBounds)
                    layout.requestLayout()
                }
            }
            10 -> {
                val directCast = value as Pair<*, *>
                @Suppress("UNCHECKED_CAST")
                val places = directCast.first as List<NamedPlace>
                @Suppress("UNCHECKED_CAST")
                val usedPlaces = directCast.second as List<UsedPlace>
                val target = target as LocationPickerPanel
                // Deleted places are left out of the active list, but their ids still go to
                // applyDeletedPlaces.
                target.activePlaces = places.filter { !it.isDeleted }
                val mappedPlaces = usedPlaces.map { it.place }
                target.historyPlaces = mappedPlaces
                target.usedPlacesById = usedPlaces.associateBy { it.place.uuid }
                val deleted = places.filter { it.isDeleted }
                val deletedIds = deleted.map { it.placeUuid }
                val removedIds = deletedIds.toSet()
                LocationPickerPanel.applyDeletedPlaces(target, removedIds)
                target.isLoading = false
                val selection = target.selection
                // The selection takes the current name and position of its place and keeps its
                // isCurrent flag, or false when there is none. It stays as it was if it has no
                // uuid or its place is no longer active.
                if (selection != null) {
                    val uuid = selection.placeUuid
                    if (uuid != null) {
                        val place = target.activePlaces.find { it.placeUuid == uuid }
                        if (place != null) {
                            val newSelection = LocationSelection(
                                place.placeUuid,
                                place.name,
                                place.position
                            )
                            val current = target.selection
                            target.selection = newSelection.copy(isCurrent = current?.isCurrent ?: false)
                        }
                    }
                }
                val dialog = target.dialog
                // On HISTORY, the history view is shown only when there is a history selection and
                // at least one history place. Otherwise the panel falls back to home.
                if (dialog.isShowing && target.screen == DiaryScreen.HISTORY) {
                    if (target.historySelection != null && target.historyPlaces.isNotEmpty()) {
                        target.showHistory()
                    } else {
                        target.showHome()
                    }
                } else if (dialog.isShowing && target.screen == DiaryScreen.HOME) {
                    target.showHome()
                } else {
                    val screen2 = target.screen
                    if (screen2 == DiaryScreen.RENAME || screen2 == DiaryScreen.MANUAL) {
                        target.renderEditScreen(false)
                    }
                }
            }
            else -> {
                // Any type other than 0–10 is treated as a session snapshot.
                val snapshot = value as SessionSnapshot
                val target = target as SessionUpdateHandler
                target.latestSnapshot = snapshot
                SessionUpdateHandler.notifySessionChange(target, snapshot.details.sessionId, NotificationType.GENERAL)
            }
        }
    }
}
