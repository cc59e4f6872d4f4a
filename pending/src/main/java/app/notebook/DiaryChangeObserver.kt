package app.notebook

import app.database.TableObserver
import kotlinx.coroutines.launch

class DiaryChangeObserver(name: String, tableNames: Array<String>) : TableObserver(name, tableNames) {
    override fun onInvalidated(tables: Set<String>) {
        VideoPage.scope.launch { DatabaseRefresher().run() }
    }
}
