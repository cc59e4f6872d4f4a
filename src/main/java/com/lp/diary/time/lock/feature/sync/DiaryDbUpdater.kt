/*
 * Restores one diary folder, passed in as the function argument, into the database through
 * CloudSyncOperator.restoreDiaryFromDir. The uuid, times and status come from the cloud record.
 * Mode 0 makes the bare call. Every other mode makes the same call between start and end timing
 * logs, and on failure it logs the elapsed time as an error before rethrowing.
 */
package com.lp.diary.time.lock.feature.sync

import android.util.Log
import com.lp.diary.time.lock.data.cloud.CloudSyncInfo
import java.io.File
import logging.LogUtils.logWarning

/**
 * Saves a restored diary folder to the database; mode 1 also logs the timing.
 */
class DiaryDbUpdater(
    private val cloudInfo: CloudSyncInfo,
    private val context: DiaryDiffData,
    private val mode: Int,
) : Function1<File, Unit> {
    override fun invoke(value: File) {
        // Only 0 skips the logging; any other value takes the timed branch.
        when (mode) {
            0 -> {
                // The fourth argument is the earlier of the cloud and local update times, e.g.
                // cloud 500 and local 300 give 300. With no local diary, the Long.MAX_VALUE
                // fallback yields the cloud time. Favorite time is always passed as 0.
                CloudSyncOperator.restoreDiaryFromDir(
                    cloudInfo.uuid,
                    cloudInfo.lastUpdateTime,
                    cloudInfo.status,
                    minOf(cloudInfo.lastUpdateTime, context.localDiary?.lastUpdateTime ?: Long.MAX_VALUE),
                    value,
                    pinTime = cloudInfo.pinTime,
                    metaUpdateTime = cloudInfo.metaUpdateTime,
                    favoriteTime = 0L,
                )
            }
            else -> {
                val startTime = System.currentTimeMillis()
                logWarning(
                    "CloudDrive",
                    "SyncDiag diaryDownload dbStart uuid:${cloudInfo.uuid} targetDiaryDir:${value.absolutePath} targetExists:${value.exists()}"
                )
                try {
                    CloudSyncOperator.restoreDiaryFromDir(
                        cloudInfo.uuid,
                        cloudInfo.lastUpdateTime,
                        cloudInfo.status,
                        minOf(cloudInfo.lastUpdateTime, context.localDiary?.lastUpdateTime ?: Long.MAX_VALUE),
                        value,
                        pinTime = cloudInfo.pinTime,
                        metaUpdateTime = cloudInfo.metaUpdateTime,
                        favoriteTime = 0L,
                    )
                } catch (error: Throwable) {
                    val content =
                        "SyncDiag diaryDownload dbEnd uuid:${cloudInfo.uuid} elapsedMs:${System.currentTimeMillis() - startTime}"
                    // The elapsed time is still recorded on failure, and then the same error is
                    // rethrown to the caller.
                    Log.e("CloudDrive", "${Thread.currentThread().name}:$content")
                    throw error
                }
                logWarning(
                    "CloudDrive",
                    "SyncDiag diaryDownload dbEnd uuid:${cloudInfo.uuid} elapsedMs:${System.currentTimeMillis() - startTime}"
                )
            }
        }
    }
}
