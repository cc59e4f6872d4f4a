/*
 * Listens to app-wide activity callbacks to drive a custom lifecycle owner for the home screen. It
 * keeps the sync bar attached only while the home activity, or a DiaryPreviewActivity in the same
 * task, is in front. activityRef holds that foreground activity and is shared with
 * HomeViewModel.showSyncTips.
 */
package com.lp.diary.time.lock.feature.home

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity
import app.databinding.HomeBinding
import kotlin.jvm.internal.Ref

class HomeActivityLifecycleCallbacks(
    private val activityRef: Ref.ObjectRef<AppCompatActivity?>,
    private val homeActivity: AppCompatActivity,
    private val lifecycleOwner: RegistryLifecycleOwner,
    private val viewModel: HomeViewModel,
    private val binding: HomeBinding,
) : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityDestroyed(destroyed: Activity) {
        when (destroyed) {
            homeActivity -> {
                // Destruction of the home activity is final: the registry moves to DESTROYED, the
                // sync bar is dropped from the view model, and these callbacks unregister
                // themselves.
                lifecycleOwner.registry.currentState = Lifecycle.State.DESTROYED
                viewModel.syncBar?.detach()
                viewModel.syncBar = null
                homeActivity.application.unregisterActivityLifecycleCallbacks(this)
            }
            // A destroyed preview only detaches the bar; syncBar stays in the view model so it can
            // be shown again on the next resume.
            activityRef.element -> {
                viewModel.syncBar?.detach()
                activityRef.element = null
            }
        }
    }

    override fun onActivityPaused(paused: Activity) {
        if (paused === activityRef.element) {
            lifecycleOwner.registry.currentState = Lifecycle.State.CREATED
        }
    }

    override fun onActivityResumed(resumed: Activity) {
        // Any other activity resuming, including a preview from another task, clears the
        // reference, moves the owner back to CREATED and detaches the bar.
        activityRef.element = when {
            resumed === homeActivity -> homeActivity
            resumed is DiaryPreviewActivity && resumed.taskId == homeActivity.taskId -> resumed
            else -> null
        }
        when (activityRef.element) {
            null -> {
                lifecycleOwner.registry.currentState = Lifecycle.State.CREATED
                viewModel.syncBar?.detach()
            }
            else -> {
                viewModel.syncBar?.let {
                    HomeViewModel.showSyncTips(activityRef, homeActivity, binding, it)
                }
                lifecycleOwner.registry.currentState = Lifecycle.State.STARTED
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
}
