package com.lp.diary.time.lock.feature.sync

import com.lp.diary.time.lock.data.cloud.CloudSyncInfo
import app.diary.content.DiaryContentParser
import app.diary.sync.BackupRestorer
import app.diary.sync.LiveAttachments
import app.diary.sync.LocalFileHelper
import app.notebook.NotebookDeferredAction
import java.io.File

/**
 * 导出单篇日记 zip 到指定目录，返回复制到目标目录后的 zip 文件。
 */
internal suspend fun CloudSyncOperator.exportDiaryFile(context: DiaryDiffData, cloudInfo: CloudSyncInfo, targetDirectory: File): File {
	CloudSyncOperator.verifyRecordUnchanged(context)
	// 日记目录
	val diaryRecord = LocalFileHelper.getDiaryDirectoryPath(cloudInfo.uuid, true)
	// The diary's files are validated before packing.
	val diaryFile = File(diaryRecord)
	val picFiles = DiaryContentParser.readPicNames(diaryFile)
	// 检验文件完整性
	BackupRestorer.validateDiaryFiles(diaryFile, picFiles)

	// 打包日记
	val tmp = synchronized(LiveAttachments) {
		// Zipping holds the LiveAttachments monitor, so it never overlaps other code that locks
		// the same object.
		// Kind 2 zips the diary folder into cache/zipDir/D_<uuid prefix> and returns that file.
		NotebookDeferredAction(2, cloudInfo.uuid, true).invoke() as File
	}
	val dest = File(targetDirectory, tmp.name)
	// With overwrite = false, copyTo throws if a file with that name already exists in
	// targetDirectory. The temporary zip is left in place.
	tmp.copyTo(dest, overwrite = false)
	return dest
}
