/*
 * Checks the record with verifyRecordUnchanged, so action runs only if that call returns normally.
 */
package com.lp.diary.time.lock.feature.sync

internal suspend fun CloudSyncOperator.syncAndRun(context: DiaryDiffData, action: () -> Unit) {
	CloudSyncOperator.verifyRecordUnchanged(context)

	action()
}
