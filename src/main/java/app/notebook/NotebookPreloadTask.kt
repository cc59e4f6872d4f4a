/*
 * Loads the notebook list on the IO dispatcher and returns it; invoking the task works the same as
 * calling run.
 */
package app.notebook

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import notebook.Notebook

class NotebookPreloadTask() {
    suspend fun run(): List<Notebook> {
        val notebooklistviewmodel = withContext(Dispatchers.IO) { NotebookListLoader().load() }
        return notebooklistviewmodel
    }

    suspend operator fun invoke(): List<Notebook> = run()
}
