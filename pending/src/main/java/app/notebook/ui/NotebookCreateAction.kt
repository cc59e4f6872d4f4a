/*
 * Builds the notebook to save. It uses the given original, or else makes a fresh one with a random
 * UUID id, and then applies the new title, cover style and template through copyWith.
 * PrefetchLoader runs on the result on Dispatchers.IO. The result then goes to the callback after
 * the provider is invalidated, or, with no callback, the provider prepares it while the host's
 * selection, editor, finish hook and cover are reset. refreshGuard becomes false on every exit. A
 * NotebookCreationLimitReached error goes to the preference uploader when one is set.
 */
package app.notebook.ui

import callbacks.IndexedCallback
import dev.obtafen.core.NotebookCreationLimitReached
import kotlin.jvm.internal.Ref
import notebook.BookFile
import notebook.CoverStyle
import notebook.Notebook
import notebook.PrefetchLoader
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

public class NotebookCreateAction(
    original: Notebook?,
    private val newTitle: String,
    private val viewModel: NotebookHost,
    options: CoverStyle,
    template: BookFile,
    action: ((Notebook) -> Unit)?,
    refreshGuard: Ref.BooleanRef
) {
    private val options: CoverStyle = options
    private val template: BookFile = template
    private val original: Notebook? = original
    private val action: ((Notebook) -> Unit)? = action
    private val refreshGuard: Ref.BooleanRef = refreshGuard

    public suspend fun run() {
        try {
            val notebook = run {
                val currentOriginal = original
                if (currentOriginal != null) {
                    currentOriginal
                } else {
                    val newId = UUID.randomUUID().toString()
                    // The version is the size of the collection returned by settings.runOnIo(), so
                    // four entries there give version 4.
                    val newVersion = viewModel.settings.runOnIo().size
                    val newDirection = CoverStyle()
                    val newFormat = BookFile()
                    Notebook(newId, newTitle, newVersion, newDirection, newFormat)
                }
            }
            // copyWith also runs for an existing original, so the passed title, style and template
            // replace its own.
            val updated = notebook.copyWith(newTitle, options, template)
            run {
                val loaded = viewModel.settings
                withContext(Dispatchers.IO, PrefetchLoader(loaded, updated))
            }
            val currentAction = action
            if (currentAction != null) {
                val source = viewModel.notebookProvider
                source.invalidate()
                currentAction.invoke(updated)
            } else {
                val repository = viewModel.notebookProvider
                repository.prepare(updated)
                viewModel.selectionModel.clearSelection()
                viewModel.editor = null
                viewModel.onFinish = null
                viewModel.dismissCover(false)
            }
            refreshGuard.element = false
        } catch (limit: NotebookCreationLimitReached) {
            try {
                // A null uploader rethrows the limit error, which the catch below meets, clearing
                // refreshGuard before rethrowing it.
                val uploader = viewModel.prefs.uploader ?: throw limit
                uploader.invoke(viewModel.activity, IndexedCallback(25), IndexedCallback(25))
            } catch (throwable: Throwable) {
                refreshGuard.element = false
                throw throwable
            }
            refreshGuard.element = false
        } catch (throwable: Throwable) {
            refreshGuard.element = false
            throw throwable
        }
    }
}
