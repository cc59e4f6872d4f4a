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

// App branch moved verbatim: no call site constructs type 10 (LocationPickerPanel lacks the members it names).
private class MoodFlowCollectorUnreached(private val type: Int, private val target: Any) {
    suspend fun emit(value: Any?) {
        when (type) {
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
        }
    }
}
