package app.mine

import app.diary.util.saveEntryIcon
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The head info dialog's save: stores the picked icon and the typed text in the HeadInfo table.
 * [completion] is the continuation slot of the call site's coroutine body; it is not used.
 */
class HeadIconSaveAction(
    private val headIcon: HeadIconData,
    private val text: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        saveEntryIcon(headIcon, text)
    }
}
