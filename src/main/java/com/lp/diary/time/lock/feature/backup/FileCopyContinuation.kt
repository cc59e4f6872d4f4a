/*
 * Copies the file from writeImportGuideFile into the document at the given Uri and returns true
 * only if the whole copy succeeds; any exception, including a null output stream, yields false.
 */
package com.lp.diary.time.lock.feature.backup

import android.net.Uri
import java.io.IOException

internal fun ThirdPartyImportSourceActivity.fileCopyContinuation(uri: Uri): Boolean =
        runCatching {
            val source = writeImportGuideFile()
            contentResolver.openOutputStream(uri, "w")?.use { output ->
                source.inputStream().buffered().use { input -> input.copyTo(output) }
                output.flush()
            } ?: throw IOException("Unable to open conversion skill destination")
        }.isSuccess
