package com.lp.diary.time.lock.feature.backup

import kotlinx.coroutines.CoroutineScope

/** ExportAction 0: starts the export set up on the export screen (format, range, entry). */
class ExportDiaryLambda(private val activity: ExportActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.startExport()
    }
}
