/*
 * Runs one of several deferred jobs chosen by the integer kind, with the other constructor values
 * used as loosely typed inputs that each branch casts to what it needs. Kind 2 finishes a
 * ChinaLoginActivity: on a successful result with user data it posts that data, shows a toast and
 * closes the activity, and otherwise it shows the returned message. Kinds 0, 1 and 3 throw, and
 * every other kind sets up the home screen: it binds LiveData observers, starts one-time
 * background work and builds the pager, then calls initViews and an optional refresh. The private
 * extensions at the end give LiveData.observe and the LifecycleRegistry state accessors the short
 * names that the setup calls.
 */
package app.task

import kotlinx.coroutines.launch
import app.diary.dispatch.LambdaDispatcher as ActionDispatcher
import app.feature.AppBridge
import app.diary.calendar.CalendarClickListener
import app.background.CustomHomeBg
import userstatus.UserStatusManager
import app.tasks.DialogBinding
import app.tasks.RunnableTask
import app.bridge2.DiaryDaoImpl
import app.media.util.FileMoveUtils
import app.dialog.StatelessActionDispatcher
import app.analytics.EventMetadata
import app.guide.GuideManager
import layout.PreferenceFactory
import app.callbacks.ObserverAdapter
import pay.PaySuccessFlagHolder
import app.common.util.createGradientColors
import app.common.util.ColorResolver as ResourceHelper
import app.backup.DiaryState
import app.backup.ObserverWrapper
import app.notebook.ui.InstantTask as StartupWork
import app.theme.transition.ThemeTransitionManager
import app.util6.ErrorReporter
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
import androidx.lifecycle.LifecycleRegistry as E_2
import androidx.lifecycle.Lifecycle
import androidx.work.impl.model.f
import com.google.android.gms.internal.measurement.D1_2
import com.lp.channel.china.ChinaLoginActivity
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import com.lp.diary.time.lock.feature.chart.ActionDispatcher as ChartAction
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

/**
 * What target, argument, extra and enabled hold depends on kind, and run casts them. A value of
 * the wrong type therefore fails with ClassCastException only when the task runs, not when it is
 * built.
 */
class ActionTask(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
    @JvmField val extra: Any?,
    @JvmField val enabled: Boolean
) : Runnable {

    /**
     * Takes its arguments in a different order and stores the context as target, which the
     * home-setup branch later casts to HomeActivity.
     */
    constructor(context: Context, enabled: Boolean, argument: Any?, extra: Any?, kind: Int) :
        this(kind, context, argument, extra, enabled)

    /**
     * Fixes kind to 2 and places the user info, the string and the activity in target, argument
     * and extra, where the kind-2 branch reads them.
     */
    constructor(enabled: Boolean, userInfo: ChinaUserCoreInfo?, password: String, activity: ChinaLoginActivity) :
        this(2, userInfo, password, activity, enabled)

    override fun run() {
        when (kind) {
            0 -> error("tag 0: library copy, see ActionTaskLibraryCopies.kt")
            1 -> error("tag 1: library copy, see ActionTaskLibraryCopies.kt")
            2 -> {
                // enabled carries the success flag, and a true flag is not enough on its own: with
                // null user info the branch still falls through to the message toast below.
                val isSuccess = enabled
                val password = argument as String
                val activity = extra as ChinaLoginActivity
                if (isSuccess) {
                    val userInfo = target as ChinaUserCoreInfo?
                    if (userInfo != null) {
                        PreferenceFactory.log(
                            Thread.currentThread().getName(),
                            ":\u5fae\u4fe1\u767b\u5f55\u6210\u529f",
                            "ChinaLoginActivity"
                        )
                        // The same non-null check on D1_2.b gates both the call with the
                        // credential fields and the later navigation. When it is null, the login
                        // still posts the data, shows the toast and finishes.
                        if (D1_2.b != null) {
                            val email = userInfo.email
                            val serverUserType = userInfo.serverUserType
                            D1_2.s(email, password, serverUserType, userInfo.expirationTime)
                        }
                        // postValue hands the value to the main thread, so observers receive it
                        // after this method returns rather than synchronously.
                        PaySuccessFlagHolder.userInfoData.postValue(userInfo)
                        val successText = f.k(2131954019)
                        Toast.makeText(activity, successText, 0).show()
                        if (D1_2.b != null) {
                            AppBridge.navigate(activity, CHLoginTarget.CHINA_LOGIN)
                        }
                        // Returning right after finish skips the failure toast below.
                        activity.finish()
                        return
                    }
                }
                // On failure the argument is the text to show. Only the exact string "cancelled"
                // is suppressed, so a cancel shows nothing while any other text is toasted.
                if (password != "cancelled") {
                    Toast.makeText(activity, password, 0).show()
                }
            }
            3 -> error("tag 3: library copy, see ActionTaskLibraryCopies.kt")
            else -> {
                // Any kind other than 0 to 3 reaches this branch, for example 4 or -1. The inputs
                // must be a HomeActivity, a Ref.ObjectRef, a FrameLayout and a flag saying whether
                // the pager is already set up.
                val activity = target as HomeActivity
                val isViewInitialized = enabled
                val indexRef = argument as Ref.ObjectRef<*>
                val themeHolder = extra as FrameLayout
                ErrorReporter.getInstance().onMainPageOpen(LockTimeApplication.instance!!)
                val viewModel = activity.viewModel
                val lifecycleScope = activity.mainScope
                val binder = activity.binder
                // Observers bound with the activity as owner are removed when it is destroyed.
                // They receive values only while it is at least STARTED.
                DiaryState.savedLiveData.e(activity, ObserverAdapter(15, ChartAction(activity, 12, lifecycleScope)))
                DiaryState.errorLiveData.e(activity, ObserverAdapter(15, ActionDispatcher(24, binder)))
                viewModel.webDavUpdateLiveData.e(activity, ObserverAdapter(15, DialogActionHandler(10)))
                UserStatusManager.lapseState.e(activity, ObserverAdapter(18, DialogActionHandler2(activity, 5)))
                val cloudDriveManager = CloudDriveManager
                cloudDriveManager.loginFailureLiveData.e(activity, ObserverAdapter(15, HomeObserver(viewModel, activity, 0)))
                cloudDriveManager.notifyNeedReAuthLiveData.e(activity, ObserverAdapter(15, HomeObserver(viewModel, activity, 1)))
                val lifecycleOwner = RegistryLifecycleOwner()
                val lifecycle = activity.lifecycle as E_2
                // A resumed activity also counts as at least STARTED, so the separate owner starts
                // at STARTED in that case. A created-only activity gives CREATED, where LiveData
                // treats the owner's observers as inactive.
                val state = if (lifecycle.d.isAtLeast(Lifecycle.State.STARTED)) {
                    Lifecycle.State.STARTED
                } else {
                    Lifecycle.State.CREATED
                }
                lifecycleOwner.registry.g(state)
                val activityRef = Ref.ObjectRef<androidx.appcompat.app.AppCompatActivity?>()
                activityRef.element = activity
                // The callbacks receive the same owner and reference that the sync progress
                // observer below is built with, so both share one activity reference.
                activity.getApplication().registerActivityLifecycleCallbacks(HomeActivityLifecycleCallbacks(activityRef, activity, lifecycleOwner, viewModel, binder))
                SyncWorker.progressLiveData.e(lifecycleOwner, ObserverAdapter(15, CalendarClickListener(viewModel, activity, binder, activityRef, 9)))
                GuideManager.accountSeq.e(activity, ObserverAdapter(15, HomeObserver(viewModel, activity, 2)))
                DiaryState.deleteLiveData.e(activity, ObserverAdapter(15, CalendarClickListener(activity, viewModel, binder, lifecycleScope, 8)))
                DiaryState.updateLiveData.e(activity, ObserverAdapter(15, ChartAction(viewModel, 14, binder)))
                activity.initialized = true
                kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO, block = StartupWork(2, null))
                val bottomBar = activity.binder.bottomBar
                bottomBar.delegate = y_2(13, activity)
                try {
                    val theme = ThemeTransitionManager.instance.currentTheme() as ThemeColors
                    checkNotNull(createGradientColors(theme.baseColor, ResourceHelper.getColor(2131100728), 10))
                } catch (e3: Exception) {
                    val list = ArrayList<Int>()
                    val theme = ThemeTransitionManager.instance.currentTheme() as ThemeColors
                    list.add(theme.baseColor)
                }
                (AppBridge.getDatabase().diaryDao() as DiaryDaoImpl).observeActiveSummaries().observeForever(ObserverWrapper(0, StatelessActionDispatcher(5)))
                // The pager limit and adapter are set only when the flag is false. A limit of 4
                // keeps up to four pages on each side of the current one alive.
                if (!isViewInitialized) {
                    val viewPager = activity.binder.viewPager
                    viewPager.setOffscreenPageLimit(4)
                    viewPager.setAdapter(HomePagerAdapter(activity.getSupportFragmentManager()))
                }
                CustomHomeBg.bgChanged.e(activity, ObserverAdapter(14, HomeActivityCallback(activity, 1)))
                ListStore.store.e(activity, ObserverAdapter(14, HomeActivityCallback(activity, 0)))
                // The price refresh runs on the utility library's IO pool and is skipped when
                // shouldBypassInit returns true.
                if (!ErrorReporter.getInstance().shouldBypassInit()) {
                    com.blankj.utilcode.util.ThreadUtils.executeByIo(PriceRefreshTask(activity))
                }
                ErrorReporter.getInstance().getEventTracker()
                // started is a process-wide flag, so the task is posted once per process even if
                // the home setup runs again. The HandlerThread is created only when no handler is
                // cached, and later callers reuse the cached one.
                if (!FileMoveUtils.started) {
                    FileMoveUtils.started = true
                    val task = RunnableTask(4)
                    if (ResourceHelper.taskHandler == null && ResourceHelper.taskHandler == null) {
                        val thread = HandlerThread("taskThread")
                        thread.start()
                        ResourceHelper.taskHandler = Handler(thread.getLooper())
                    }
                    val handler = ResourceHelper.taskHandler
                    handler?.post(task)
                }
                // view.post queues the runnable behind the main thread's pending messages, so it
                // runs after this setup and after the adapter above is attached.
                if (indexRef.element != null) {
                    val viewPager = activity.binder.viewPager
                    viewPager.post(G_2(themeHolder, 25, indexRef))
                }
                // refresh runs after initViews so that it works on views that already exist.
                activity.initViews()
                if (activity.pendingRefresh) {
                    activity.refresh()
                }
            }
        }
    }
}

// LiveData.observe, and a LifecycleRegistry's current state read and raised, under the short names
// the setup above uses.
private fun <T> androidx.lifecycle.LiveData<T>.e(owner: androidx.lifecycle.LifecycleOwner, observer: androidx.lifecycle.Observer<in T>) =
    observe(owner, observer)

/**
 * Supplies the current state for the isAtLeast check in the home setup.
 */
private val E_2.d: Lifecycle.State
    get() = currentState

/**
 * Setting the state dispatches every event between the old and the new state. Moving a fresh
 * registry from INITIALIZED to STARTED delivers ON_CREATE and then ON_START to its observers.
 */
private fun E_2.g(state: Lifecycle.State) {
    currentState = state
}
