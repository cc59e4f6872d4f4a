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
import com.lp.diary.time.lock.feature.backup.BackupSession
import com.lp.diary.time.lock.feature.backup.BackupSyncLauncher
import com.lp.diary.time.lock.feature.backup.CloudBackupController
import com.lp.diary.time.lock.feature.backup.CloudSyncController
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

/**
 * Runnable whose action is selected by [a]; [b] and [c] are the captured values for that action.
 */
class G_2(@JvmField val b: Any?, @JvmField val a: Int, @JvmField val c: Any?) : Runnable {
    /**
     * Each branch casts b and c to the types it expects, so a mismatched pair for a given a fails
     * with ClassCastException when the branch runs.
     */
    override fun run() {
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

            3 -> {
                val holder = this.b as x_2
                ((holder.a as MutableLiveData<LiveDataObservable.Result<Any?>>)).removeObserver(this.c as LiveDataObservable.LiveDataObserverAdapter<Any?>)
            }

            4 -> {
                val holder = this.b as x_2
                val value = ((holder.a as MutableLiveData<*>)).value as LiveDataObservable.Result<*>?
                val completer = this.c as CallbackToFutureAdapter.Completer<Any?>
                // A null value means the observable has never been set. The completer fails
                // instead of completing with null.
                if (value == null) {
                    completer.setException(IllegalStateException("Observable has not yet been initialized with a value."))
                } else {
                    completer.set(value.value)
                }
            }

            5 -> {
                val observer = this.b as LiveDataObservable.LiveDataObserverAdapter<Any?>
                // Delivery is skipped once the observer's flag has been cleared.
                if (observer.mActive.get()) {
                    observer.mObserver.onNewData((this.c as LiveDataObservable.Result<*>).value)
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

            14 -> {
                val utdidInfo = this.b as UtdidInfo
                val handler = utdidInfo.handler as MultiTypeHandler
                val token = this.c as WorkToken
                handler.stopWork(token, 3)
            }

            15 -> {
                val diary = this.b as Diary
                Drafter.saveDraftAndFetch(app.feature.AppBridge.getDatabase().diaryDao(), diary, this.c as String)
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

            17 -> {
                val unaryAction = this.b as Function1<Any?, Any?>
                val list = this.c as ArrayList<*>
                unaryAction.invoke(list)
            }

            18 -> {
                val cloudSyncController = this.b as CloudSyncController
                val observerId = this.c as String
                // The dialog is shown and stored only while the activity is not closing. Otherwise
                // progressDialog keeps its previous value.
                if (!cloudSyncController.activity.isFinishing) {
                    cloudSyncController.progressDialog = WaitProgressDialogLauncher.show(
                        cloudSyncController.activity,
                        ColorResolver.getColor(2131099709),
                        ThemeManager.getCurrentTheme().getDayTextColor(),
                        f.k(2131952441),
                        ThemeManager.getCurrentTheme().getSubtitleColor(),
                        f.k(2131953706),
                        true,
                        observerId,
                        SyncWorker.progressState,
                        ThemeManager.getCurrentTheme().getBaseColor(),
                        ColorResolver.getColor(2131099912),
                        WaitProgressDialogFragment.DialogMode.CLOUD_SYNC,
                        DispatchingListener(11, cloudSyncController),
                    )
                }
            }

            19 -> {
                val cloudBackupController = this.b as CloudBackupController
                val observerId = this.c as String
                if (!cloudBackupController.activity.isFinishing) {
                    cloudBackupController.progressDialog = WaitProgressDialogLauncher.show(
                        cloudBackupController.activity,
                        ColorResolver.getColor(2131099709),
                        ThemeManager.getCurrentTheme().getDayTextColor(),
                        f.k(2131952441),
                        ThemeManager.getCurrentTheme().getSubtitleColor(),
                        f.k(2131953706),
                        true,
                        observerId,
                        SyncWorker.progressState,
                        ThemeManager.getCurrentTheme().getBaseColor(),
                        ColorResolver.getColor(2131099912),
                        WaitProgressDialogFragment.DialogMode.CLOUD_SYNC,
                        androidx.camera.camera2.internal.compat.f(10, cloudBackupController),
                    )
                }
            }

            20 -> {
                val backupSyncLauncher = this.b as BackupSyncLauncher
                val observerId = this.c as String
                if (!backupSyncLauncher.activity.isFinishing) {
                    backupSyncLauncher.progressDialog = WaitProgressDialogLauncher.show(
                        backupSyncLauncher.activity,
                        ColorResolver.getColor(2131099709),
                        ThemeManager.getCurrentTheme().getDayTextColor(),
                        f.k(2131952441),
                        ThemeManager.getCurrentTheme().getSubtitleColor(),
                        f.k(2131953706),
                        true,
                        observerId,
                        SyncWorker.progressState,
                        ThemeManager.getCurrentTheme().getBaseColor(),
                        ColorResolver.getColor(2131099912),
                        WaitProgressDialogFragment.DialogMode.CLOUD_SYNC,
                        androidx.appcompat.app.y_2(12, backupSyncLauncher),
                    )
                }
            }

            21 -> {
                val backupSession = this.b as BackupSession
                val observerId = this.c as String
                if (!backupSession.activity.isFinishing) {
                    val dialog = WaitProgressDialogLauncher.show(
                        backupSession.activity,
                        ColorResolver.getColor(2131099709),
                        ThemeManager.getCurrentTheme().getDayTextColor(),
                        f.k(2131952441),
                        ThemeManager.getCurrentTheme().getSubtitleColor(),
                        f.k(2131953706),
                        true,
                        observerId,
                        SyncWorker.progressState,
                        ThemeManager.getCurrentTheme().getBaseColor(),
                        ColorResolver.getColor(2131099912),
                        WaitProgressDialogFragment.DialogMode.CLOUD_SYNC,
                        SyncCallback(18, backupSession),
                    )
                    // The dialog is stored before the log line so the log reflects the dialog now
                    // held.
                    backupSession.progressDialog = dialog
                    val content = "showSyncDialog curProgressDialog:" + dialog + " observerId:" + observerId
                    com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", content, "CloudDrive")
                }
            }

            22 -> {
                val activity = this.b as Activity
                val density = activity.resources.displayMetrics.density
                // The cap is the smaller of 45% of screen height and 360dp. For example, density
                // 2.0 and height 2000 give min(900, 720) = 720.
                val maxHeight = minOf(
                    (activity.resources.displayMetrics.heightPixels * 0.45f).toInt(),
                    (360 * density).toInt(),
                )
                val viewById = (this.c as ViewGroup).findViewById<View>(2131362249)
                // The view is only ever shrunk to the cap, never enlarged.
                if (viewById.height > maxHeight) {
                    val layoutParams = viewById.layoutParams
                    layoutParams.height = maxHeight
                    viewById.layoutParams = layoutParams
                }
            }

            23 -> {
                val editText = (this.b as ViewGroup).findViewById<EditText>(2131362245)
                if (editText.hasFocus()) {
                    val bottom = editText.bottom
                    val nestedScrollView = this.c as NestedScrollView
                    // Arguments are given relative to the current scroll, aiming x at 0 and y at
                    // the focused field's bottom edge.
                    nestedScrollView.v(0 - nestedScrollView.getScrollX(), bottom - nestedScrollView.getScrollY(), false)
                }
            }

            24 -> {
                PreferenceFactory.log(Thread.currentThread().name, ":!!!!!!syncTheme----refreshHomeBg", "BgView")
                val homeActivity = this.b as HomeActivity
                CustomHomeBg.applyBackground(homeActivity.binder.bgView, (this.c as ThemeColors).getBackgroundPanel())
            }

            25 -> {
                val element = (this.c as Ref.ObjectRef<*>).element as View
                (this.b as FrameLayout).removeView(element)
            }

            26 -> {
                val locationRepository = this.b as LocationRepository
                val appDatabase = locationRepository.database
                // A missing place throws. A deleted place is left unchanged, but runTask still
                // runs afterwards.
                val place = appDatabase.locationDao().findById(this.c as String)
                    ?: throw IllegalArgumentException("Required value was null.")
                if (!place.isDeleted) {
                    appDatabase.locationDao().update(
                        place.copy(
                            snapshot = LocationSnapshot(),
                            updatedAt = maxOf(System.currentTimeMillis(), Math.addExact(place.updatedAt, 1L)),
                        )
                    )
                }
                appDatabase.runInTransaction(TaskRunnable(1, locationRepository, true))
            }

            27 -> {
                val diaryCommentComposerDialogFragment = this.b as DiaryCommentComposerDialogFragment
                if (diaryCommentComposerDialogFragment.keyboardRequested) {
                    val view2 = (this.c as Window).decorView
                    // The composer is dismissed only when a keyboard was requested, the IME is not
                    // visible, and suppression is off.
                    if (!DiaryCommentComposerDialogFragment.isImeVisible(view2) && !diaryCommentComposerDialogFragment.keyboardSuppressed) {
                        diaryCommentComposerDialogFragment.dismissComposer()
                    }
                }
            }

            28 -> {
                val activity = this.b as androidx.appcompat.app.AppCompatActivity
                val objArr = arrayOfNulls<Any>(1)
                val duplicateSnapshotException = this.c as DuplicateSnapshotException
                objArr[0] = duplicateSnapshotException.duplicateSnapshotBeanList.size
                // If the resource is not found, str keeps its initial value and the dialog is
                // still shown.
                var str: String? = ""
                try {
                    str = AppUtils.context.resources.getString(2131953653, *Arrays.copyOf(objArr, 1))
                } catch (unused2: Resources.NotFoundException) {
                }
                if (str != null) {
                    val k = f.k(2131953654)
                    val transitionManager = ThemeTransitionManager.instance
                    DialogHelper.showCustomDialog(
                        activity = activity,
                        content = str,
                        okText = k,
                        closeColorStr = f.k(2131952029),
                        closeColor = (transitionManager.currentTheme() as ThemeColors).adjustColor((transitionManager.currentTheme() as ThemeColors).getBaseColor()),
                        btnYesText = f.k(2131952018),
                        closeBtnColor = (transitionManager.currentTheme() as? ThemeColors ?: ThemeManager.getCurrentTheme()).getNavColor(),
                        closeCallback = ActionDispatcher(activity, 2, duplicateSnapshotException),
                        closeOnClick = null
                    )
                }
            }

            else -> {
                val topicActivity = this.b as TemplateAndTopicActivity
                val viewPager2 = topicActivity.binder.pager as ViewPager2
                viewPager2.isUserInputEnabled = true
                // A fresh adapter with an empty fragment list is attached before the groups are
                // loaded into it.
                val topicPagerAdapter = TopicPagerAdapter(topicActivity)
                topicPagerAdapter.fragments = ArrayList()
                viewPager2.adapter = topicPagerAdapter
                viewPager2.offscreenPageLimit = 2
                val adapter = (topicActivity.binder.pager as ViewPager2).adapter as TopicPagerAdapter
                val groups = this.c as ArrayList<TopicGroupInfo>
                val fragments = adapter.fragments
                fragments.clear()
                for (group in groups) {
                    val contentList = group.contentList
                    val fragment = TopicFragment()
                    val bundle = Bundle()
                    // Each group's content is copied into a new list, so the fragment arguments do
                    // not share the group's list.
                    bundle.putParcelableArrayList("ARG_LIST", ArrayList(contentList))
                    fragment.setArguments(bundle)
                    fragments.add(fragment)
                }
                adapter.notifyDataSetChanged()
                // The page is clamped to 0 through size - 1, and to 0 when there are no groups.
                // For example, 3 groups and topicPage 5 give 2.
                val lastIndex = groups.size - 1
                topicActivity.topicPage = ArchiveUtils.constrain(topicActivity.topicPage, 0, if (lastIndex < 0) 0 else lastIndex)
                (topicActivity.binder.pager as ViewPager2).setCurrentItem(topicActivity.topicPage, false)
                topicActivity.onTopicsUpdated()
            }
        }
    }
}
