/*
 * UI state for a finished export, holding the produced file, its type and an optional PDF state.
 */
package com.lp.diary.time.lock.feature.backup

import com.lp.diary.time.lock.feature.presenter.ExportType
import java.io.File
import app.dialog2.ExportState

data class SuccessState(
    val file: File,
    val type: ExportType,
    val pdf: ExportState?
) : ExportUiState
