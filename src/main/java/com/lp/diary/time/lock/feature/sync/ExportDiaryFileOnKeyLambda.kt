/*
 * Holds the DiaryCommentLocks lock keyed by cloudInfo.uuid for the whole export of that diary.
 */
package com.lp.diary.time.lock.feature.sync

import com.lp.diary.time.lock.feature.review.DiaryCommentLocks

import com.lp.diary.time.lock.data.cloud.CloudSyncInfo
import com.lp.diary.time.lock.feature.review.DiaryCommentStore
import java.io.File

/**
 * The parameters arrive with cloudInfo first, but exportDiaryFile receives context first.
 */
private suspend fun CloudSyncOperator.exportDiaryFileOnKey(cloudInfo: CloudSyncInfo, context: DiaryDiffData, targetDirectory: File) =
    DiaryCommentLocks.withLock(cloudInfo.uuid) {
		CloudSyncOperator.exportDiaryFile(context, cloudInfo, targetDirectory)
	}
