/*
 * Returns every notebook from the app database's data holder; NotebookFilterCoroutine runs it on
 * Dispatchers.IO.
 */
package com.lp.diary.time.lock.feature.editor.view

import app.feature.AppBridge
import app.diary.model.NoteBookSettings
import kotlinx.coroutines.CoroutineScope

class ProviderLoadCoroutine : suspend (CoroutineScope) -> List<NoteBookSettings> {
    override suspend fun invoke(scope: CoroutineScope): List<NoteBookSettings> {
        return AppBridge.getDatabase().dataHolder().listNoteBooks()
    }
}
