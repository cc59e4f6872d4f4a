package com.lp.diary.time.lock.feature.backup

import diary.search.DiarySearchFilterParam
import app.diary.sync.DiaryBackupHelper
import com.lp.diary.time.lock.database.table.Diary

class PrepareImportGuideJob(
    private val repository: DiarySearchFilterParam
) {
    /**
     * Fetches the diaries matching the filter through DiaryBackupHelper, always by the query builder
     * (isPrimary, as the PDF export does), and returns them as a List.
     */
    suspend operator fun invoke(): List<Diary> {
        return DiaryBackupHelper.filterDiaries(
            filter = repository,
            isPrimary = true
        ).toList()
    }
}
