/*
 * Waits 400 ms and, if the timeline adapter still has no items, starts a typewriter animation in
 * the empty view that cycles through three hint strings.
 */
package com.lp.diary.time.lock.feature.timeline

import androidx.work.impl.model.f
import com.lp.diary.time.lock.R
import kotlinx.coroutines.delay
import app.diary.timeline.DiaryTimelineAdapter
import typewriter.Typewriter
import typewriter.TypewriterTask
import app.util5.AppUtils.Companion as ViewUtils

class EmptyStateTask(
    val adapter: DiaryTimelineAdapter,
    val fragment: TimelineFragment
) {
    suspend fun run() {
        delay(400)
        if (adapter.itemCount == 0) {
            val binding = fragment.binding ?: return
            val emptyView = binding.emptyView
            // Any hint already running is stopped first; the cancelled flag and the removed
            // message keep its old loop from writing into the view again.
            fragment.typewriterTask?.let { task ->
                task.cancelled = true
                ViewUtils.setGone(task.textView)
                Typewriter.handler.removeMessages(1, task)
            }
            emptyView.text = ""
            val task = TypewriterTask(
                emptyView,
                arrayOf(
                    f.k(R.string.home_empty_des_1),
                    f.k(R.string.home_empty_des_2),
                    f.k(R.string.home_empty_des_3)
                ),
                { text -> emptyView.text = text }
            )
            val handler = Typewriter.handler
            // This drops every pending message and callback on the shared handler, not only the
            // ones for this task.
            handler.removeCallbacksAndMessages(null)
            handler.sendMessage(handler.obtainMessage(1, task))
            // Kept on the fragment so the adapter observer can cancel it once items arrive.
            fragment.typewriterTask = task
        }
    }
}
