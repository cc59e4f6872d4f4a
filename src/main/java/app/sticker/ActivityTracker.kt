package app.sticker

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import app.feature.AppBridge
import app.lifecycle.task.LockUtils
import app.settings.AppSettingsUtils
import app.util3.SyncState
import com.lp.diary.time.lock.activity.LaunchActivity
import com.lp.diary.time.lock.feature.lock.PatternLockActivity

/**
 * Activity lifecycle callbacks, the work picked by kind. Kind 3 (LockTimeApplication, on the app's
 * SyncState) counts the started activities in SyncState.foregroundObserverCount: active while any
 * is started, timestamp set when the last one stops; the first screen started after that is locked
 * again unless it comes back within the lock delay (LOCK_SAFE_TIME).
 */
class ActivityTracker(private val kind: Int, private val target: Any) : Application.ActivityLifecycleCallbacks {

    override fun onActivityStarted(activity: Activity) {
        when (kind) {
            3 -> {
                val state = target as SyncState
                synchronized(SyncState::class.java) { SyncState.foregroundObserverCount++ }
                // The first screen of a visit (the splash only hands on, the unlock screen is the
                // lock itself): past the lock delay since the app left at state.timestamp (0 on a
                // new start), the unlock screen goes over it, as HomeActivity's shortcut opens it.
                if (!state.active && activity !is LaunchActivity) {
                    state.active = true
                    if (activity !is PatternLockActivity && AppBridge.shouldShowLock() && LockUtils.isLockAvailable(activity) &&
                        !AppSettingsUtils.isWithinRefreshWindow(state.timestamp)
                    ) {
                        activity.startActivity(Intent(activity, PatternLockActivity::class.java).putExtra("is_setting", false))
                    }
                }
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        when (kind) {
            3 -> {
                val state = target as SyncState
                val left = synchronized(SyncState::class.java) {
                    SyncState.foregroundObserverCount = maxOf(SyncState.foregroundObserverCount - 1, 0)
                    SyncState.foregroundObserverCount
                }
                if (left == 0) {
                    state.active = false
                    state.timestamp = System.currentTimeMillis()
                }
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
