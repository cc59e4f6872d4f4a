/*
 * Gives touch feedback or touch handling for several unrelated views from one
 * View.OnTouchListener, with the branch fixed by the type given at construction. Types 0 and 3 and
 * the fallback scale the touched view down and back with ViewPropertyAnimator. Type 1 resets a
 * VideoPreviewFragment's player on release, type 2 forwards events to a StoppableScrollView, and
 * type 4 holds off parent interception during a gesture and handles a pending seek on cancel.
 */
package app.onboarding

import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.PathInterpolator
import androidx.recyclerview.widget.RecyclerView
import app.diary.dispatch.PhotoViewHolder
import app.media.preview.VideoPreviewFragment
import app.util.TaskRunnable
import app.callback2.StoppableScrollView
import com.ns.yc.yccustomtextlib.edit.feature.sound.RichSoundLayoutView

// The type selects which kind of target object handles the touch.
class TouchFeedbackListener(val type: Int, val target: Any?) : View.OnTouchListener {

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (type) {
            0 -> {
                val action = motionEvent.action
                // action 0 is ACTION_DOWN: the running animation is stopped and the view snaps
                // back to full size.
                if (action == 0) {
                    view.animate().cancel()
                    view.scaleX = 1.0f
                    view.scaleY = 1.0f
                } else if (action == 1 || action == 3) {
                    view.animate().cancel()
                    view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(50).setStartDelay(0).setInterpolator(null)
                        .withEndAction(TaskRunnable(7, target as PlanViewHolder)).start()
                }
            }
            1 -> {
                // Only release or cancel matters; the started flag is cleared before resetPlayer,
                // so a later event does not reset the player again.
                if (motionEvent.actionMasked == 1 || motionEvent.actionMasked == 3) {
                    val videoPreviewFragment = target as VideoPreviewFragment
                    if (videoPreviewFragment.started) {
                        videoPreviewFragment.started = false
                        videoPreviewFragment.resetPlayer()
                    }
                }
            }
            // The event is only forwarded; the return value below still reports it as unconsumed.
            2 -> with(StoppableScrollView) { (target as StoppableScrollView).dispatchTouch(motionEvent) }
            3 -> {
                val action = motionEvent.action
                val photoViewHolder: RecyclerView.ViewHolder = target as PhotoViewHolder
                // Press shrinks the item to 0.96, and release or cancel restores 1.0, both over
                // 150 ms with deceleration.
                if (action == 0) {
                    photoViewHolder.itemView.animate().scaleX(0.96f).scaleY(0.96f).setDuration(150)
                        .setInterpolator(DecelerateInterpolator()).start()
                } else if (action == 1 || action == 3) {
                    photoViewHolder.itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150)
                        .setInterpolator(DecelerateInterpolator()).start()
                }
            }
            4 -> {
                val actionMasked = motionEvent.actionMasked
                if (actionMasked == 0) {
                    // Stops the parent from intercepting the rest of this gesture until the up or
                    // cancel below lets it again.
                    view.parent?.requestDisallowInterceptTouchEvent(true)
                } else if (actionMasked == 1) {
                    view.parent?.requestDisallowInterceptTouchEvent(false)
                } else if (actionMasked == 3) {
                    // On cancel with a seekTarget set, it is cleared, playback restarts from
                    // getSoundPath() if playing or resets when that path is null, and the seek and
                    // time are refreshed.
                    val richSoundLayoutView = target as RichSoundLayoutView
                    if (richSoundLayoutView.seekTarget != null) {
                        richSoundLayoutView.seekTarget = null
                        if (richSoundLayoutView.isPlaying) {
                            val str = richSoundLayoutView.getSoundPath()
                            if (str == null) {
                                richSoundLayoutView.resetPlayback()
                            } else {
                                richSoundLayoutView.startPlayback(str)
                            }
                        }
                        richSoundLayoutView.updateSeekAndTime()
                    }
                    view.parent?.requestDisallowInterceptTouchEvent(false)
                }
            }
            else -> {
                val actionMasked = motionEvent.actionMasked
                // Every other type ends up here and needs a PathInterpolator target. The press
                // scales to 0.97 over 120 ms.
                val pathInterpolator = target as PathInterpolator
                if (actionMasked == 0) {
                    view.animate().scaleX(0.97f).scaleY(0.97f).setDuration(120).setInterpolator(pathInterpolator).start()
                } else if (actionMasked == 1 || actionMasked == 3) {
                    // Release and cancel return to 1.0 with the same duration and interpolator as
                    // the press.
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120).setInterpolator(pathInterpolator).start()
                }
            }
        }
        // false leaves every event unconsumed, so the view's own onTouchEvent and its click
        // handling still run.
        return false
    }
}
