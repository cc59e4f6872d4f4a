// ActionTask's int-tag branches that copy library internals or that nothing reaches, moved verbatim
// out of ActionTask.kt (which fails on these tags with an error naming this file). No call site in
// src/main/java, stubs/ or pending/ reaches them, so this file stays out of the build.
//
package app.task

import kotlinx.coroutines.launch
import com.lp.diary.time.lock.feature.chart.ActionDispatcher
import app.feature.AppBridge
import app.diary.calendar.CalendarClickListener
import app.background.CustomHomeBg
import app.diary.container.ObserverContainer
import app.tasks.DialogBinding
import app.tasks.RunnableTask
import app.bridge2.DiaryDaoImpl
import app.media.util.FileMoveUtils
import app.dialog.StatelessActionDispatcher
import app.analytics.EventMetadata
import app.guide.GuideManager
import layout.PreferenceFactory
import app.diary.metrics.PlaybackMetricsListener
import app.diary.metrics.PlayerSession
import app.diary.metrics.SessionIdUtil
import app.callbacks.ObserverAdapter
import pay.PaySuccessFlagHolder
import app.diary.persist.NameConstants
import app.diary.res.ColorMixer
import app.diary.res.ResourceHelper
import app.diary.sheet.BottomSheetHost
import app.diary.snapshot.DiarySnapshot
import app.backup.ObserverWrapper
import app.diary.startup.StartupWork
import app.util7.SurfaceEvent
import app.theme.transition.ThemeTransitionManager
import app.util6.ErrorReporter
import app.diary.util2.ShelfMenuAction
import android.content.Context
import android.media.metrics.LogSessionId
import android.media.metrics.MediaMetricsManager
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.y_2
import androidx.camera.core.impl.G_2
import androidx.camera.core.impl.Timebase
import androidx.lifecycle.E_2
import androidx.lifecycle.Lifecycle
import androidx.media3.exoplayer.x_2
import androidx.work.impl.model.f
import com.google.android.gms.internal.measurement.D1_2
import com.lp.channel.china.ChinaLoginActivity
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import com.lp.diary.time.lock.feature.chart.ChartAction
import com.lp.diary.time.lock.feature.dialog.DialogActionHandler
import com.lp.diary.time.lock.feature.dialog.DialogActionHandler2
import com.lp.diary.time.lock.feature.home.HomeActivity
import com.lp.diary.time.lock.feature.home.HomeActivityLifecycleCallbacks
import com.lp.diary.time.lock.feature.home.HomeObserver
import com.lp.diary.time.lock.feature.home.HomePagerAdapter
import com.lp.diary.time.lock.feature.home.HomeActivityCallback
import com.lp.diary.time.lock.feature.home.HomeViewModel
import com.lp.diary.time.lock.feature.home.RegistryLifecycleOwner
import com.lp.diary.time.lock.feature.list.ListStore
import com.lp.diary.time.lock.feature.list.PriceRefreshTask
import com.lp.diary.time.lock.feature.sync.SyncWorker
import app.theme.ThemeColors
import com.lp.diff.common.bridge.CHLoginTarget
import china.user.ChinaUserCoreInfo
import java.util.ArrayList
import kotlin.jvm.internal.Ref

// ActionTask: tag 0, which no call site constructs
private fun ActionTask.copyTag0(): Any? = when (kind) {
            0 -> {
                val host = target as DialogBinding
                val nameConstants = host.store as NameConstants
                // The debug line is written only when the tag is loggable at level 3 (DEBUG).
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", "disk worker: log non-fatal event to persistence", null)
                }
                nameConstants.logEvent(argument as ShelfMenuAction, (extra as EventMetadata).sessionId, enabled)
            }
    else -> null
}

// ActionTask: tag 1, which no call site constructs
private fun ActionTask.copyTag1(): Any? = when (kind) {
            1 -> {
                val host = target as BottomSheetHost
                val previous = host.surfaceEvent
                val current = argument as SurfaceEvent
                // A still-pending previous event is cancelled before it is replaced, so only the
                // new one can reach the host.
                if (previous != null && !previous.isCompleted()) {
                    host.surfaceEvent?.cancel()
                }
                host.active = enabled
                host.surfaceEvent = current
                host.timebase = extra as Timebase
                // The fields are assigned first, so the host's state already reflects the new
                // event during update.
                host.update(current, extra, true)
            }
    else -> null
}

// ActionTask: tag 3, which no call site constructs
private fun ActionTask.copyTag3(): Any? = when (kind) {
            3 -> {
                val context = target as Context
                val isFinishing = enabled
                val player = argument as x_2
                val builder = extra as PlayerSession
                // getSystemService returns null where the media metrics service is absent, and
                // then only a log line is written.
                val metricsManager = context.getSystemService("media_metrics") as MediaMetricsManager?
                val sessionBuilder = metricsManager?.let { PlaybackMetricsListener(context, it.createPlaybackSession()) }
                if (sessionBuilder == null) {
                    androidx.media3.common.util.a_2.r("ExoPlayerImpl", "MediaMetricsService unavailable.")
                } else {
                    // The listener is attached only when enabled is true, but the session id is
                    // recorded either way.
                    if (isFinishing) {
                        player.v.listeners.a(sessionBuilder)
                    }
                    val sessionId = sessionBuilder.playbackSession.getSessionId()
                    // Locking builder makes the read, check and write of the holder one step.
                    // checkState requires the previous id to be none, so assigning a session twice
                    // to the same builder fails.
                    synchronized(builder) {
                        val holder = builder.sessionIdHolder
                        val previousSessionId = holder.value as LogSessionId
                        val noSessionId = LogSessionId.LOG_SESSION_ID_NONE
                        ErrorReporter.checkState(SessionIdUtil.isNone(previousSessionId))
                        holder.value = sessionId
                    }
                }
            }
    else -> null
}
