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

// Library internals (Compose, DataStore, LiveData, Paging, SlidingPaneLayout, channel-sending collectors, Firebase
// sessions) moved verbatim out of MoodFlowCollector: only types 0 and 1 are constructed (LoadMoodsJob, NotebookQuickAddCoroutine).
private class MoodFlowCollectorLibraryCopies(private val type: Int, private val target: Any) {
    /**
     * This constructor fixes the type at 5, so every emitted value is forwarded unchanged to the
     * sink.
     */
    constructor(channel: ElementSink) : this(5, channel)
    suspend fun emit(value: Any?) {
        when (type) {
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
