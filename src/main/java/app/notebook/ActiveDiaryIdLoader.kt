/*
 * Fetches the diaries of the given notebook and returns the id of the first one whose status is 1,
 * or null if none matches.
 */
package app.notebook

import app.bridge2.DiaryRepository
import app.feature.AppBridge
import notebook.NotebookEntry

class ActiveDiaryIdLoader(private val notebook: NotebookEntry) {

    suspend fun load(): Int? {
        val diaries = DiaryRepository.getDiaries(
            AppBridge.getDatabase().diaryDao(),
            notebook.id
        )
        return diaries.firstOrNull { it.status == 1 }?.id
    }
}
