package app.database

import garrofen.client.DispatchTask
import app.events.Event
import app.tasks.BackgroundTask
import android.os.Handler

// Members of StatementHolder moved verbatim: nothing overrides handle or calls onTaskError, and Event,
// BackgroundTask and garrofen.client.DispatchTask exist nowhere in the tree.
private abstract class StatementHolderUnreached(private val busy: Any) {
    public abstract fun handle(event: Event)

    public fun onTaskError(task: BackgroundTask, e: Exception) {
        val handler = busy as Handler
        val dispatch = DispatchTask(9, task, e, this)
        handler.post(dispatch)
    }
}
