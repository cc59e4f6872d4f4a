package androidx.camera.core.impl

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.k_2
import androidx.media3.common.N_2
import androidx.media3.exoplayer.E_2
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.V_2
import androidx.media3.exoplayer.Y_2
import androidx.media3.exoplayer.Z_2
import androidx.media3.exoplayer.v_2
import androidx.media3.ui.PlayerView
import androidx.viewpager2.widget.ViewPager2
import androidx.work.impl.model.f
import androidx.work.impl.model.x_2
import app.background.CustomHomeBg
import callback.SyncCallback
import com.google.android.gms.internal.measurement.w1_2
import com.lp.common.uimodule.progress.WaitProgressDialogFragment
import com.lp.common.uimodule.progress.WaitProgressDialogLauncher
import com.lp.diary.time.lock.data.draft.Drafter
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.backup.WebDavSyncSession
import com.lp.diary.time.lock.feature.backup.GoogleDriveSyncLauncher
import com.lp.diary.time.lock.feature.backup.BaiduDriveSyncController
import com.lp.diary.time.lock.feature.backup.AlipanSyncController
import com.lp.diary.time.lock.feature.chart.ActionDispatcher
import com.lp.diary.time.lock.feature.home.HomeActivity
import com.lp.diary.time.lock.feature.location.LocationRepository
import com.lp.diary.time.lock.feature.location.LocationSnapshot
import com.lp.diary.time.lock.feature.review.DiaryCommentComposerDialogFragment
import com.lp.diary.time.lock.feature.sync.DuplicateSnapshotException
import com.lp.diary.time.lock.feature.sync.SyncWorker
import com.lp.diary.time.lock.feature.topic.TemplateAndTopicActivity
import com.lp.diary.time.lock.feature.topic.TopicFragment
import com.lp.diary.time.lock.feature.topic.TopicGroupInfo
import com.lp.diary.time.lock.feature.topic.TopicPagerAdapter
import app.util6.ArchiveUtils
import app.util6.ErrorReporter
import app.dispatch4.AppUtils
import core.DatabaseHolder
import androidx.work.impl.ExecutionListener
import androidx.work.impl.StartStopToken as WorkToken
import app.dialog.DialogHelper
import dispatch.DispatchingListener
import cloud.alvania.DispatchingReceiver
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.dispatch5.MultiTypeHandler
import info.UtdidInfo
import layout.PreferenceFactory
import app.common.util.ColorResolver
import app.common.util.Request
import app.util3.TaskRunnable
import app.util.Helpers
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Date
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import kotlin.jvm.internal.Ref

// G_2.run branches that copy library internals, moved verbatim (stay in pending):
// CameraX (0 H_2/B_2 teardown, 1 Observable, 2 DeferrableSurface, 6 k_2 queue), media3 (7 (built only
// by DialogUtils kind 9, which nothing builds), 8, 9 network
// type observer, 10 ExoPlayer playback info, 11, 12 PlayerView), WorkManager (13 processor listeners)
// and Material date picker (16). No call site builds G_2 with these tags.
private class G_2LibraryCopies(@JvmField val b: Any?, @JvmField val a: Int, @JvmField val c: Any?) {
    fun run() {
        when (this.a) {
            0 -> {
                val owner = this.b as H_2
                val entry = this.c as B_2
                // The emptiness check and the teardown share owner.a. The removal that empties c
                // therefore completes e with null and then clears e and d in one step.
                synchronized(owner.a) {
                    owner.c.remove(entry)
                    if (owner.c.isEmpty()) {
                        owner.e!!.b(null)
                        owner.e = null
                        owner.d = null
                    }
                }
            }
            1 -> {
                val callback = this.c as Observable.Observer<Any?>
                val task = this.b as Q_2
                // Only ExecutionException and InterruptedException are routed to onError. Other
                // exceptions propagate out of run().
                try {
                    callback.onNewData(task.a.b)
                } catch (e: ExecutionException) {
                    callback.onError(e)
                } catch (e: InterruptedException) {
                    callback.onError(e)
                }
            }
            2 -> {
                val surface = this.b as DeferrableSurface
                val stackTrace = this.c as String
                try {
                    // get() blocks until the termination future settles. On success, n is
                    // decremented and m is read for the log. On failure, the stack trace captured
                    // by the caller is logged. The exception is then rethrown with the closed flag
                    // and use count read under surface.a.
                    surface.e.get()
                    surface.e(
                        DeferrableSurface.n.decrementAndGet(),
                        DeferrableSurface.m.get(),
                        "Surface terminated",
                    )
                } catch (e2: Exception) {
                    w1_2.n("DeferrableSurface", "Unexpected surface termination for $surface\nStack Trace:\n$stackTrace")
                    synchronized(surface.a) {
                        throw IllegalArgumentException(
                            String.format(
                                "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                                surface,
                                surface.c,
                                surface.b,
                            ),
                            e2,
                        )
                    }
                }
            }
            6 -> {
                val queue = this.b as k_2
                val runnable = this.c as Runnable
                // queue.a() runs only after the runnable is in queue.d.
                val offer = (queue.d as ArrayDeque<Runnable>).offer(runnable)
                if (offer) {
                    queue.a()
                } else {
                    throw IllegalStateException("cannot enqueue any more runnables")
                }
            }
            8 -> {
                val networkTypeObserver = this.b as androidx.media3.common.util.p_2
                // The receiver is built with code 2 and the observer, and it fires on each
                // connectivity-change broadcast.
                val intentFilter = IntentFilter()
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
                val dispatchingReceiver = DispatchingReceiver(2, networkTypeObserver)
                (this.c as Context).registerReceiver(dispatchingReceiver, intentFilter)
            }
            9 -> {
                val networkTypeObserver = ((this.b as DispatchingReceiver).payload as androidx.media3.common.util.p_2)
                val context2 = this.c as Context
                val connectivityManager = context2.getSystemService("connectivity") as ConnectivityManager?
                var networkType = 0
                if (connectivityManager != null) {
                    try {
                        val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
                        // A missing or disconnected active network gives 1, whatever its type.
                        networkType = if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) {
                            1
                        } else {
                            when (activeNetworkInfo.type) {
                                // These types are resolved by subtype. Any subtype not listed
                                // gives 6, and any type not listed gives 8.
                                0, 4, 5 -> when (activeNetworkInfo.subtype) {
                                    1, 2 -> 3
                                    3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 17 -> 4
                                    13 -> 5
                                    18 -> 2
                                    20 -> 9
                                    else -> 6
                                }

                                1 -> 2
                                6 -> 5
                                9 -> 7
                                else -> 8
                            }
                        }
                    } catch (unused: SecurityException) {
                    }
                }
                // On API 31 and up a result of 5 is not reported from here. A telephony callback
                // is registered on the executor in c and then unregistered. Only if those calls
                // throw a RuntimeException is 5 reported directly.
                if (Build.VERSION.SDK_INT >= 31 && networkType == 5) {
                    try {
                        val telephonyManager = context2.getSystemService("phone") as TelephonyManager
                        val callback = androidx.media3.common.util.n_2(networkTypeObserver)
                        telephonyManager.registerTelephonyCallback(networkTypeObserver.c as Executor, callback)
                        telephonyManager.unregisterTelephonyCallback(callback)
                    } catch (e3: RuntimeException) {
                        networkTypeObserver.c(5)
                    }
                } else {
                    networkTypeObserver.c(networkType)
                }
            }
            10 -> {
                val player = this.b as androidx.media3.exoplayer.x_2
                val update = this.c as androidx.media3.exoplayer.B_2
                // Y counts updates still outstanding. The info in an update is applied only when
                // this subtraction brings Y to 0. Updates that leave it above 0 only adjust the
                // counter and the discontinuity flag.
                player.Y -= update.a
                val pending = player.Y
                // The flag set here stays on across pending updates. It is cleared after W0, so a
                // flagged discontinuity goes out once, with the next applied info.
                if (update.c) {
                    player.Z = update.d
                    player.a1 = true
                }
                if (pending == 0) {
                    val info = update.e as V_2
                    val timeline = info.a
                    val wasEmpty = player.P2.a.p()
                    var windowIndex = -1
                    // Going from a non-empty to an empty timeline resets Q2 to -1 and R2 to 0.
                    if (!wasEmpty && timeline.p()) {
                        player.Q2 = -1
                        player.R2 = 0L
                    }
                    if (!timeline.p()) {
                        // The entries in h must pair one to one with q. A size mismatch fails
                        // checkArgument before any entry is assigned.
                        val asList = Arrays.asList(*(timeline as Z_2).h)
                        ErrorReporter.checkArgument(asList.size == player.q.size)
                        for (i2 in asList.indices) {
                            ((player.q[i2] as v_2)).b = asList[i2] as N_2
                        }
                    }
                    // positionUs keeps this sentinel unless a position change is detected below.
                    var positionUs = -9223372036854775807L
                    var changed = true
                    if (player.a1) {
                        val bothEmpty = info.a.p() && player.P2.a.p()
                        val samePeriod = info.b.equals(player.P2.b)
                        val samePosition = info.d == player.P2.s
                        // No change is reported when both timelines are empty, or when both the
                        // period and the position match the current state.
                        if (bothEmpty || samePeriod && samePosition) {
                            changed = false
                        }
                        if (changed) {
                            windowIndex = player.o0()
                            if (!timeline.p() && !info.b.isAd()) {
                                val period = player.p_3
                                timeline.g(info.b.periodUid, period)
                                // For a non-ad period the position is offset by period.e. For
                                // example, d = 5000000 and e = 1000000 give 6000000.
                                positionUs = info.d + period.e
                            } else {
                                positionUs = info.d
                            }
                        }
                    } else {
                        windowIndex = -1
                        positionUs = -9223372036854775807L
                        changed = false
                    }
                    player.a1 = false
                    player.W0(info, 1, changed, player.Z, positionUs, windowIndex, false)
                }
            }
            11 -> {
                val message = this.c as Y_2
                this.b as E_2
                try {
                    synchronized(message) {
                    }
                    // The finally block marks the message as processed even when delivery throws.
                    // An ExoPlaybackException is logged and rethrown unchecked.
                    try {
                        message.a.d(message.c, message.d)
                    } finally {
                        message.a(true)
                    }
                } catch (e4: ExoPlaybackException) {
                    androidx.media3.common.util.a_2.h("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e4)
                    throw RuntimeException(e4)
                }
            }
            12 -> {
                PlayerView.a(this.b as PlayerView, this.c as Bitmap)
            }
            13 -> {
                val holder = this.b as DatabaseHolder
                val id = this.c as androidx.work.impl.model.WorkGenerationalId
                // Listeners are walked under holder.lock, and each one is told the work ran with
                // false.
                synchronized(holder.lock) {
                    val it = (holder.listeners as ArrayList<*>).iterator()
                    while (it.hasNext()) {
                        (it.next() as ExecutionListener).onExecuted(id, false)
                    }
                }
            }
            16 -> {
                val picker = this.b as com.google.android.material.datepicker.g
                val textInputLayout = picker.a
                val context3 = textInputLayout.context
                val string = context3.getString(2131953140)
                val string2 = context3.getString(2131953142)
                // Spaces become non-breaking spaces so the text and the formatted date are not
                // split across lines.
                val format = String.format(string2, (this.c as String).replace(' ', '\u00a0'))
                val string3 = context3.getString(2131953141)
                val timeInMillis = com.google.android.material.datepicker.G_2.f().timeInMillis
                val date = Date(timeInMillis)
                val dateFormat = picker.c
                val format2 = String.format(string3, dateFormat.format(date).replace(' ', '\u00a0'))
                // The error is three lines joined by newlines: the two resource strings, then the
                // formatted date line.
                textInputLayout.setError(Helpers.concatFive(string, "\n", format, "\n", format2))
                picker.a()
            }
            7 -> {
                val request = this.b as Request
                val previous = request.state
                // The state is replaced before the update is built, so the posted update carries
                // the new state.
                val updated = (this.c as androidx.media3.exoplayer.p_2).apply_2(previous)
                request.state = updated
                val update = androidx.media3.common.util.b_2(request, updated, 1)
                val handler = request.handler as androidx.media3.common.util.z_2
                // Only post while the handler's thread is still running.
                if (handler.a.looper.thread.isAlive) {
                    handler.c(update)
                }
            }
            else -> {}
        }
    }
}
