// Int-tag branches moved verbatim out of CommentLongClickListener.kt:
// no call site constructs these kinds and they name classes that exist nowhere.
// This file stays in pending.
//
package app.util

import android.util.LongSparseArray
import androidx.work.impl.model.e_2
import androidx.work.impl.model.x_2
import app.task.TaskDispatcher
import app.wrapper.DispatchAdapter
import bitmaps.BitmapBatch
import bitmaps.BitmapSaver
import sync.JobRunner
import sync.SyncEngine
import sync.SyncQueue
import sync.SyncSession

// CommentLongClickListener.run(): kinds 8, 10, 23 and the final branch
private fun CommentLongClickListener.unreached() {
        when (kind) {
            8 -> {
                val session = owner as SyncSession
                (session.engine as SyncEngine).drain()
                val queue = session.queue as SyncQueue
                val task = payload as CommentLongClickListener
                // The queue is flushed and the task run under the same lock, so no other holder of
                // queue.lock can interleave; the engine is drained before the lock is taken.
                synchronized(queue.lock) {
                    queue.flush()
                    task.run()
                }
            }
            10 -> {
                val bitmapBatch = owner as BitmapBatch
                BitmapSaver.store(bitmapBatch, payload as LongSparseArray<*>)
            }
            23 -> {
                val adapter = owner as DispatchAdapter
                (adapter.target as x_2).p().bringToFront() // make sure on the top.
                (payload as CardFooterClickListener).onFooterClick(adapter)
            }
            else -> (owner as TaskDispatcher).setFlag(
                payload as String?,
                false
            )
        }
}
