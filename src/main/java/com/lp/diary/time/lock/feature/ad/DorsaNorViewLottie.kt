/*
 * Keeps a transition overlay's root layout, its Lottie view and one coroutine job started on a
 * main-dispatcher scope. release stops the animation, cancels the job and detaches the layout from
 * its parent, nulling each one so a repeated call has nothing left to act on. Any exception is
 * logged rather than rethrown.
 */
package com.lp.diary.time.lock.feature.ad

import android.content.Context
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import app.util.Helpers.log

class DorsaNorViewLottie(val context: Context) {
    
    var job: Job? = null
    val scope = CoroutineScope(Dispatchers.Main)
    
    /** 过渡页的根布局 */
    var container: ConstraintLayout? = null

    /** Lottie 动画视图 */
    var animationView: LottieAnimationView? = null
    
    /**
     * 移除过渡页。
     */
    fun release() {
        try {
            animationView?.cancelAnimation()
            animationView = null
            job?.cancel()
            job = null
            // If the parent is null or not a ViewGroup, removal is skipped, but container is still
            // cleared.
            container?.let { layout ->
                (layout.parent as? ViewGroup)?.removeView(layout)
            }
            container = null
        } catch (e: Exception) {
            val content = "移除过渡页异常: " + e.message
            log(Thread.currentThread().name, ":", content, " localizedMessage:null", "DorsaNorViewLottie")
        }
    }

    companion object {
        /**
         * Six animation resource ids, kept at class level and shared by all instances.
         */
        val animationResIds = listOf(
            2131951665,
            2131951666,
            2131951667,
            2131951668,
            2131951669,
            2131951670,
        )
    }

}
