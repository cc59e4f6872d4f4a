package app.sticker

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.util3.SyncState

/**
 * Activity lifecycle callbacks, the work picked by kind. Kind 3 (LockTimeApplication, on the app's
 * SyncState) counts the started activities in SyncState.foregroundObserverCount: active while any
 * is started, timestamp set when the last one stops.
 */
class ActivityTracker(private val kind: Int, private val target: Any) : Application.ActivityLifecycleCallbacks {

    override fun onActivityStarted(activity: Activity) {
        when (kind) {
            3 -> {
                val state = target as SyncState
                synchronized(SyncState::class.java) { SyncState.foregroundObserverCount++ }
                state.active = true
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
