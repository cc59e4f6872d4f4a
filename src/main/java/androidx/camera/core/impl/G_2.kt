/*
 * Runs one of several deferred actions picked by the integer tag a, casting the captured values b
 * and c to whatever that action needs. The actions include reading or detaching a LiveData-held
 * result for a future or an observer, saving a diary draft, calling a list callback, showing a
 * cloud-sync progress dialog for one of four sync controllers, capping a view's height, refreshing
 * the home background, removing a view, closing a comment composer and rebuilding the topic pager.
 * The tag and the two values must be built together: a value of the wrong type fails with
 * ClassCastException only when run executes. The progressState extension at the end supplies the
 * progress data the sync dialogs watch.
 */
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
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.ui.PlayerView
import androidx.viewpager2.widget.ViewPager2
import androidx.work.impl.model.f
import androidx.work.impl.model.x_2
import app.background.CustomHomeBg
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
import androidx.work.impl.ExecutionListener
import androidx.work.impl.StartStopToken as WorkToken
import app.dialog.DialogHelper
import dispatch.DispatchingListener
import cloud.alvania.DispatchingReceiver
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.dispatch5.MultiTypeHandler
import layout.PreferenceFactory
import app.common.util.ColorResolver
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
     * Keeps no state between runs; each call reads b and c afresh, so running the same instance
     * twice repeats the action.
     */
    override fun run() {
        // Tags 0 to 28 are matched one by one, and any other value, negative or larger, falls into
        // the final branch that rebuilds the topic pager.
        when (this.a) {
            0 -> error("tag 0: library copy, see G_2LibraryCopies.kt")

            1 -> error("tag 1: library copy, see G_2LibraryCopies.kt")

            2 -> error("tag 2: library copy, see G_2LibraryCopies.kt")

            3 -> {
                // Detaches the observer adapter in c from the LiveData held by the holder's field
                // a. LiveData.removeObserver asserts the main thread, so this runnable has to be
                // posted there.
                val holder = this.b as x_2
                ((holder.a as MutableLiveData<LiveDataObservable.Result<Any?>>)).removeObserver(this.c as LiveDataObservable.LiveDataObserverAdapter<Any?>)
            }

            4 -> {
                val holder = this.b as x_2
                // Reads the current Result without observing, then settles the future's completer
                // once. A missing value becomes an IllegalStateException, a successful result
                // passes its value through (null included), and a failed one passes its stored
                // error, which must be non-null here.
                val value = ((holder.a as MutableLiveData<*>)).value as LiveDataObservable.Result<*>?
                val completer = this.c as CallbackToFutureAdapter.Completer<Any?>
                if (value == null) {
                    completer.setException(IllegalStateException("Observable has not yet been initialized with a value."))
                } else if (value.completedSuccessfully()) {
                    completer.set(value.value)
                } else {
                    completer.setException(value.error!!)
                }
            }

            5 -> {
                val observer = this.b as LiveDataObservable.LiveDataObserverAdapter<Any?>
                // Data reaches the wrapped observer only while the adapter's mActive flag is set,
                // so a delivery queued before the flag was cleared is dropped instead of arriving
                // late.
                if (observer.mActive.get()) {
                    val result = this.c as LiveDataObservable.Result<*>
                    if (result.completedSuccessfully()) {
                        // Success forwards the value, which may be null; otherwise onError gets
                        // the result's error, which the !! requires to be present.
                        observer.mObserver.onNewData(result.value)
                    } else {
                        observer.mObserver.onError(result.error!!)
                    }
                }
            }

            6 -> error("tag 6: library copy, see G_2LibraryCopies.kt")

            7 -> error("tag 7: library copy, see G_2LibraryCopies.kt")

            8 -> error("tag 8: library copy, see G_2LibraryCopies.kt")

            9 -> error("tag 9: library copy, see G_2LibraryCopies.kt")

            10 -> error("tag 10: library copy, see G_2LibraryCopies.kt")

            11 -> error("tag 11: library copy, see G_2LibraryCopies.kt")

            12 -> error("tag 12: library copy, see G_2LibraryCopies.kt")

            13 -> error("tag 13: library copy, see G_2LibraryCopies.kt")

            14 -> error("tag 14: unreached, see G_2Unreached.kt")

            15 -> {
                val diary = this.b as Diary
                // Saves through the diary DAO of the database from AppBridge, with the Diary in b
                // and the string in c as passed by the caller.
                Drafter.saveDraftAndFetch(app.feature.AppBridge.getDatabase().diaryDao(), diary, this.c as String)
            }

            16 -> error("tag 16: library copy, see G_2LibraryCopies.kt")

            // Calls the function in b with the list in c; c must be an ArrayList, not just any
            // List, or the cast fails.
            17 -> {
                (this.b as Function1<Any?, Any?>).invoke(this.c as ArrayList<*>)
            }

            18 -> {
                // Tags 18 to 21 follow one pattern: b is a sync controller, c the observer id, and
                // a CLOUD_SYNC progress dialog is shown only if the controller's activity is not
                // finishing; otherwise nothing runs and progressDialog keeps its earlier value.
                val cloudSyncController = this.b as AlipanSyncController
                val observerId = this.c as String
                if (!cloudSyncController.activity.isFinishing) {
                    // The dialog is stored on the controller so it can reach it later. Only the
                    // final listener argument differs between the four branches:
                    // DispatchingListener with its own tag, or a y_2 for tag 20.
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
                // Same as tag 18, with listener tag 10 and this controller type.
                val cloudBackupController = this.b as BaiduDriveSyncController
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
                        DispatchingListener(10, cloudBackupController),
                    )
                }
            }

            20 -> {
                // Same as tag 18, except the last argument is a y_2 built with 12 and this
                // launcher.
                val backupSyncLauncher = this.b as GoogleDriveSyncLauncher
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
                val backupSession = this.b as WebDavSyncSession
                val observerId = this.c as String
                if (!backupSession.activity.isFinishing) {
                    // Unlike tags 18 to 20, the dialog is kept in a local first, so the same
                    // instance can be stored and also placed in the message built below.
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
                        DispatchingListener(18, backupSession),
                    )
                    backupSession.progressDialog = dialog
                    // The message joins the dialog's string form and the observer id; it is passed
                    // to a_2.s with the thread name and the tag CloudDrive.
                    val content = "showSyncDialog curProgressDialog:" + dialog + " observerId:" + observerId
                    com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", content, "CloudDrive")
                }
            }

            22 -> {
                val activity = this.b as Activity
                // Caps the view found in c at the smaller of 45% of the screen height and 360 dp.
                // Example: a 2000 px screen at density 2.75 gives min(900, 990) = 900, so a 1000
                // px view becomes 900 px while a 700 px view is left alone.
                val density = activity.resources.displayMetrics.density
                val maxHeight = minOf(
                    (activity.resources.displayMetrics.heightPixels * 0.45f).toInt(),
                    (360 * density).toInt(),
                )
                val viewById = (this.c as ViewGroup).findViewById<View>(2131362249)
                // Only shrinks the view. A view that has not been laid out reports height 0 and is
                // never changed.
                if (viewById.height > maxHeight) {
                    val layoutParams = viewById.layoutParams
                    layoutParams.height = maxHeight
                    // The params are reassigned rather than only edited in place, because
                    // setLayoutParams is what requests a new layout pass.
                    viewById.layoutParams = layoutParams
                }
            }

            23 -> error("tag 23: unreached, see G_2Unreached.kt")

            24 -> {
                // Hands the thread name and a fixed marker to PreferenceFactory.log before the
                // background is reapplied.
                PreferenceFactory.log(Thread.currentThread().name, ":!!!!!!syncTheme----refreshHomeBg", "BgView")
                val homeActivity = this.b as HomeActivity
                // Paints the home activity's background view with the background panel of the
                // ThemeColors passed in c.
                CustomHomeBg.applyBackground(homeActivity.binder.backgroundView, (this.c as ThemeColors).getBackgroundPanel())
            }

            25 -> {
                // c is a Ref.ObjectRef, the holder Kotlin uses for a captured var, so the view
                // removed from the frame in b is whichever one the ref holds when run executes,
                // not when the runnable was created.
                val element = (this.c as Ref.ObjectRef<*>).element as View
                (this.b as FrameLayout).removeView(element)
            }

            26 -> error("tag 26: unreached, see G_2Unreached.kt")

            27 -> {
                val diaryCommentComposerDialogFragment = this.b as DiaryCommentComposerDialogFragment
                // Dismisses the composer only when a keyboard was requested, the IME is not
                // visible on the window's decor view, and keyboardSuppressed is not set; if any
                // check fails, the composer stays open.
                if (diaryCommentComposerDialogFragment.keyboardRequested) {
                    val view2 = (this.c as Window).decorView
                    if (!DiaryCommentComposerDialogFragment.isImeVisible(view2) && !diaryCommentComposerDialogFragment.keyboardSuppressed) {
                        diaryCommentComposerDialogFragment.dismissComposer()
                    }
                }
            }

            28 -> error("tag 28: unreached, see G_2Unreached.kt")

            else -> {
                val topicActivity = this.b as TemplateAndTopicActivity
                // Turns swiping back on and installs a fresh adapter with an empty fragment list
                // and two offscreen pages before it is filled.
                val viewPager2 = topicActivity.binder.pager as ViewPager2
                viewPager2.isUserInputEnabled = true
                val topicPagerAdapter = TopicPagerAdapter(topicActivity)
                topicPagerAdapter.fragments = ArrayList<Any?>()
                viewPager2.adapter = topicPagerAdapter
                viewPager2.offscreenPageLimit = 2
                // Reads back the adapter just installed, so the list filled below is the one the
                // pager displays.
                val adapter = (topicActivity.binder.pager as ViewPager2).adapter as TopicPagerAdapter
                val groups = this.c as ArrayList<TopicGroupInfo>
                val fragments = adapter.fragments
                fragments.clear()
                for (group in groups) {
                    val contentList = group.contentList
                    val fragment = TopicFragment()
                    val bundle = Bundle()
                    // Each group's content list is copied into a new ArrayList, because
                    // putParcelableArrayList accepts only ArrayList, and is stored under ARG_LIST
                    // for the fragment to read.
                    bundle.putParcelableArrayList("ARG_LIST", ArrayList(contentList))
                    fragment.setArguments(bundle)
                    fragments.add(fragment)
                }
                // Runs after the list is filled, so the pager picks up one page per group.
                adapter.notifyDataSetChanged()
                val lastIndex = groups.size - 1
                // Bounds the saved page to the pages just built. With 3 groups the bounds are 0
                // and 2, so a saved page of 5 is passed with upper bound 2; with no groups both
                // bounds are 0 rather than -1.
                topicActivity.topicPage = ArchiveUtils.constrain(topicActivity.topicPage, 0, if (lastIndex < 0) 0 else lastIndex)
                (topicActivity.binder.pager as ViewPager2).setCurrentItem(topicActivity.topicPage, false)
                topicActivity.onTopicsUpdated()
            }
        }
    }
}

/**
 * The sync progress details the cloud progress dialogs show: the detail of each SyncWorker
 * progress event, forwarded while the dialog observes it.
 */
private val SyncWorker.Companion.progressState: MutableLiveData<app.progress2.ProgressDetail>
    get() = androidx.lifecycle.MediatorLiveData<app.progress2.ProgressDetail>().apply {
        // The getter builds a new MediatorLiveData on every access, so each dialog gets its own.
        // It forwards only non-null details, and only while it has an active observer, so the last
        // detail stays in place when an event carries none.
        addSource(SyncWorker.progressLiveData) { item -> item?.detail?.let { value = it } }
    }

/** The topic screen's pager is the binding's viewL. */
private val app.databinding.PageStateBinding.pager: View get() = viewL
