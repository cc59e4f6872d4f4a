package app.tasks2

import app.dialog2.SwitchComparator
import app.dialog2.TieBreakComparator
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import java.util.PriorityQueue
import java.util.concurrent.atomic.AtomicLong

/**
 * Holds a priority queue of pending tasks.
 */
object PendingTaskQueue {

    init {
        AtomicLong(0L)
        Handler(Looper.getMainLooper())
    }

    /**
     * Pending tasks storage
     */
    @JvmField
    val taskQueue = PriorityQueue(11, SwitchComparator(6, TieBreakComparator(12, null)))

    /**
     * Takes the head of the queue; throws if a task was still queued.
     */
    @Synchronized
    fun clearPendingTasks(activity: AppCompatActivity) {
        // Removes at most one entry. An empty queue returns normally.
        if (taskQueue.poll() != null) {
            throw ClassCastException()
        }
    }
}
