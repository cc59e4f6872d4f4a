/*
 * Exports the one diary entry named by the intent's uuid into directory and returns the last file
 * the export reports, for the PDF preview. Paper, scale and timestamp support come from intent
 * extras, defaulting to A4, 1.0 and false. Errors propagate to the caller. The finally block
 * deletes the directory whenever destroyed is set, whether or not the export succeeded.
 */
package com.lp.diary.time.lock.feature.backup

import app.feature.AppBridge
import app.dialog.SwitchLambda
import app.dialog2.ListCollector
import com.lp.diary.time.lock.data.cloud.CloudSwitchTask
import app.diary.sync.DiaryBackupHelper
import app.bridge2.DiaryRepository
import java.io.File

internal suspend fun PDFPreviewActivity.pdfPreviewContinuation(): File? = try {
            val diaryUuid = intent.getStringExtra("pdf_preview_diary_uuid").orEmpty()
            val diary = DiaryRepository.findByUuid(AppBridge.getDatabase().diaryDao(), diaryUuid)
                .firstOrNull { it.status == 1 } ?: throw IllegalStateException("No preview entry")
            // mkdirs must return true, so an already existing directory fails this check with
            // IllegalStateException.
            check(directory.mkdirs())
            val preparedExports = ArrayList<Any?>()
            checkNotNull(
                DiaryBackupHelper.exportDiaries(
                    context = this,
                    diaries = listOf(diary),
                    exportDir = directory,
                    isIncludeDiaryContentFiles = false,
                    isExportCompleteDatabase = false,
                    isAfterEncrypted = false,
                    isSupportTimestampAuth = intent.getBooleanExtra("pdf_preview_timestamp", false),
                    insertMetadataCall = SwitchLambda(8),
                    preparedExportFileCall = ListCollector(1, preparedExports),
                    paper = intent.getStringExtra("pdf_preview_paper") ?: "A4",
                    scale = intent.getFloatExtra("pdf_preview_scale", 1.0f),
                    cloudSwitchTask = CloudSwitchTask(6, this),
                )
            )
            // preparedExports was handed to the export through ListCollector; if it stays empty,
            // last() throws NoSuchElementException.
            preparedExports.last() as File
        } finally {
            if (destroyed.get()) directory.deleteRecursively()
}
