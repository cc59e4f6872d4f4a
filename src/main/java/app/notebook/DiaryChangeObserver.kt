package app.notebook

import androidx.room.InvalidationTracker
import kotlinx.coroutines.launch

class DiaryChangeObserver(name: String, tableNames: Array<String>) : InvalidationTracker.Observer(name, *tableNames) {
    override fun onInvalidated(tables: Set<String>) {
        VideoPage.scope.launch { DatabaseRefresher().run() }
    }
}
