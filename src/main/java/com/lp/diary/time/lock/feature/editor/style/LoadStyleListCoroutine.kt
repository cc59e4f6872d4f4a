package com.lp.diary.time.lock.feature.editor.style

import app.feature.AppBridge
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the stored tags into the tag panel: the sheet shows its spinner while the query runs on IO,
 * then the panel is enabled and lists the tags ([StylePanel.renderTagList] does nothing before).
 */
class LoadStyleListCoroutine(
    private val panel: StylePanel,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        panel.dialog.setLoading(true)
        val tags = withContext(Dispatchers.IO) { AppBridge.getDatabase().entryDao().getAll() }
        panel.dialog.setLoading(false)
        panel.existingItems = tags
        panel.isEnabledState = true
        panel.renderTagList()
    }
}
