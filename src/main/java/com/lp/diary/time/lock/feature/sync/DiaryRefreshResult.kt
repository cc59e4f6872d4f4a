/*
 * Holds insertion-ordered comment times and a list of files pending cloud deletion.
 */
package com.lp.diary.time.lock.feature.sync

import java.io.File

    data class DiaryRefreshResult(
        val successfulCommentTimes: LinkedHashMap<String?, Long?>,
        val pendingCloudDeletes: MutableList<File?>,
    )
