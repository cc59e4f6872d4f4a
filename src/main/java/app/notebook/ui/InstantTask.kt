package app.notebook.ui

import app.notebook.ReadingPreferencesLoader
import kotlinx.coroutines.CoroutineScope

/** Background warm-up work started with the notebook screen; kind 2 loads the reading preferences store before the reader needs it. */
class InstantTask(
    private val kind: Int,
    private val state: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 2) ReadingPreferencesLoader.load()
    }
}
