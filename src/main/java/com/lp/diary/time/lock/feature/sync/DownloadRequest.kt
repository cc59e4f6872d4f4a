package com.lp.diary.time.lock.feature.sync

import com.lp.diary.time.lock.feature.review.DiaryCommentBundle
import java.io.File

/**
 * A downloaded review package: the temp zip [file] holding it, the [bundle] read from it and the
 * cloud reference [key] (the package's md5Checksum) it was downloaded under. Whoever keeps the
 * request owns [file] and must delete it.
 */
class DownloadRequest(
    val file: File,
    val bundle: DiaryCommentBundle,
    val key: String,
)
