package com.lp.diary.time.lock.feature.notebook

import androidx.lifecycle.lifecycleScope
import androidx.room.InvalidationTracker
import kotlinx.coroutines.launch

/** Refreshes the notebook screen when one of [tables] changes while the activity is alive. */
class NotebookTablesObserver(
    private val activity: NotebookActivity,
    tables: Array<String>,
) : InvalidationTracker.Observer(tables) {
    override fun onInvalidated(tables: Set<String>) {
        // Room reports from a background thread; the screen is touched on the main thread only.
        activity.lifecycleScope.launch { activity.screen?.refresh() }
    }
}
