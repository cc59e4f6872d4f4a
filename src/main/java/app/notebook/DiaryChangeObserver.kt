/*
 * A Room observer for the given tables that launches a DatabaseRefresher run in the shared shelf
 * scope on each invalidation.
 */
package app.notebook

import androidx.room.InvalidationTracker
import kotlinx.coroutines.launch

class DiaryChangeObserver(name: String, tableNames: Array<String>) : InvalidationTracker.Observer(name, *tableNames) {
    override fun onInvalidated(tables: Set<String>) {
        NotebookShelfState.scope.launch { DatabaseRefresher().run() }
    }
}
