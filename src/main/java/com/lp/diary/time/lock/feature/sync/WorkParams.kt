package com.lp.diary.time.lock.feature.sync

/** Input keys of a SyncWorker run besides "syncType", "syncDriveType" and "oberverId". */
object WorkParams {
    /** The diary ids a type 2 run downloads (string array). */
    const val DOWNLOAD_PATHS = "downloadPaths"
}
