/*
 * Exports the oldest active diaries as a PDF: PrefetchCoroutine loads them on the IO dispatcher,
 * then, back on the caller's dispatcher, an empty result only shows a toast and anything else
 * becomes a search filter for the view model.
 */
package com.lp.diary.time.lock.feature.backup

import android.widget.Toast
import com.lp.diary.time.lock.feature.presenter.ExportType
import diary.search.DiarySearchFilterParam
import com.lp.diary.time.lock.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExportDiariesCoroutine(
    private val activity: ExportActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val recent = withContext(Dispatchers.IO, PrefetchCoroutine())
        if (recent.isEmpty()) {
            Toast.makeText(activity, activity.getString(R.string.export_screen_empty), Toast.LENGTH_SHORT).show()
            return
        }
        // limitUuids pins the export to exactly the fetched diaries; the time bounds use the first
        // and last elements, so they bracket every diary only if the list is ordered by showTime.
        val filter = DiarySearchFilterParam(
            minTime = recent.first().showTime,
            maxTime = recent.last().showTime,
            limitUuids = recent.map { it.uuid },
            fullMatch = false,
        )
        activity.getViewModel().startExport(ExportType.PDF, filter, BackupSettings.individualExportFile, BackupSettings.individualExportDateFolder)
    }
}
