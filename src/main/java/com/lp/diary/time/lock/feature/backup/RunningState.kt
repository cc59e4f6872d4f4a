/*
 * UI state for a running export, holding its progress and an optional PDF state.
 */
package com.lp.diary.time.lock.feature.backup

import app.dialog2.ExportState

data class Running(
    val progress: Float,
    val pdf: ExportState?
) : ExportUiState
