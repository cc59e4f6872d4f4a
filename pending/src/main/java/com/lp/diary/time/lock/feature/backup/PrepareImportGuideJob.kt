package com.lp.diary.time.lock.feature.backup

import diary.search.DiarySearchFilterParam
import app.diary.sync.DiaryBackupHelper

class PrepareImportGuideJob(
    private val repository: DiarySearchFilterParam
) {
    /**
     * Fetches diaries through DiaryBackupHelper with HTML conversion enabled and returns them as a
     * List.
     */
    suspend operator fun invoke(): List<DiaryResult> {
        return DiaryBackupHelper.filterDiaries(
            productionDiaryRepository = repository,
            shouldConvertToHtml = true
        ).toList()
    }
}
