/*
 * Maps a nullable result to an action: true opens the background settings, false calls onDisabled,
 * and null does nothing.
 */
package com.lp.diary.time.lock.feature.backup

import app.renmedex.RenmeDexGuide

class BackupResultHandler(
    private val result: Boolean?,
    private val presenter: RenmeDexGuide,
    private val onDisabled: () -> Unit
) {
    suspend fun handle() {
        when (result) {
            true -> presenter.openBackgroundSettings()
            false -> onDisabled()
            null -> {}
        }
    }
}
