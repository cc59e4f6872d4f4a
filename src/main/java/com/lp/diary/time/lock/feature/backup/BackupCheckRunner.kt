/*
 * Estimates whether the data to back up reaches 1 GiB and passes that flag to the presenter's
 * showGuideIfNeeded. The kind's ordinal picks the source of sizes: the app's LockTimeDiaryData
 * folder, one document's size column, or a recursive walk of a document tree. Folder and tree
 * sizes are summed by exceedsOneGigabytes, which stops at the limit. Ordinary errors yield false,
 * and cancellation propagates. presenter.state is cleared in every outcome, but showGuideIfNeeded
 * runs only after an estimate completes.
 */
package com.lp.diary.time.lock.feature.backup

import android.net.Uri
import android.provider.DocumentsContract
import android.util.Log
import app.renmedex.RenmeDexGuide
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupKind
import app.common.util.AppContextProvider
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

// 1 GiB
private const val SIZE_LIMIT_BYTES = 1073741824L

class BackupCheckRunner(
    private val presenter: RenmeDexGuide,
    private val callback: () -> Unit,
    private val kind: LocalBackupKind,
    private val uri: Uri?
) {
    suspend fun run() {
        val estimatedDataSize = try {
            withContext(Dispatchers.IO) {
                try {
                    // The walk filter and the iterator builder below are not suspending, so they
                    // use this captured context to check for cancellation.
                    val context = kotlin.coroutines.coroutineContext
                    // Branches follow the declaration order of LocalBackupKind.
                    when (kind.ordinal) {
                        0 -> {
                            val dataDir = File(
                                AppContextProvider.getApplication().filesDir.absolutePath +
                                    File.separator + "LockTimeDiaryData"
                            )
                            exceedsOneGigabytes(
                                dataDir.walk(FileWalkDirection.TOP_DOWN)
                                    .onFail { _, _ -> }
                                    .filter {
                                        // This checks for cancellation once per walked entry, so a
                                        // large folder scan can be stopped between files.
                                        context.ensureActive()
                                        it.isFile
                                    }
                                    .map { it.length() }
                                    .iterator()
                            )
                        }

                        // A null uri, a null cursor or a missing row all give false.
                        1 -> uri?.let { documentUri ->
                            (presenter.target as BackupActivity).contentResolver
                                .query(documentUri, arrayOf("_size"), null, null, null)
                                ?.use { cursor ->
                                    val columnIndex = cursor.getColumnIndex("_size")
                                    // moveToFirst runs first, so the column is read only when a
                                    // row exists. A null size also counts as below the limit.
                                    cursor.moveToFirst() && columnIndex >= 0 &&
                                        !cursor.isNull(columnIndex) &&
                                        cursor.getLong(columnIndex) >= SIZE_LIMIT_BYTES
                                }
                        } ?: false

                        // The iterator yields sizes lazily, so when exceedsOneGigabytes returns
                        // true, the tree walk and its queries stop.
                        2 -> uri?.let { treeUri ->
                            exceedsOneGigabytes(iterator<Long> {
                                val resolver = (presenter.target as BackupActivity).contentResolver
                                // This queue holds directory ids still to list, which makes the
                                // walk breadth-first from the tree root.
                                val pendingIds = ArrayDeque<String>()
                                pendingIds.add(DocumentsContract.getTreeDocumentId(treeUri))
                                while (pendingIds.isNotEmpty()) {
                                    context.ensureActive()
                                    val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(
                                        treeUri,
                                        pendingIds.removeFirst()
                                    )
                                    resolver.query(
                                        childrenUri,
                                        arrayOf(
                                            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                                            DocumentsContract.Document.COLUMN_MIME_TYPE,
                                            DocumentsContract.Document.COLUMN_SIZE
                                        ),
                                        null,
                                        null,
                                        null
                                    )?.use { cursor ->
                                        while (cursor.moveToNext()) {
                                            // The indexes follow the projection order: 0 is the
                                            // document id, 1 is the MIME type and 2 is the size.
                                            // Subdirectories are queued, and files with no size
                                            // are skipped.
                                            if (cursor.getString(1) == DocumentsContract.Document.MIME_TYPE_DIR) {
                                                pendingIds.add(cursor.getString(0))
                                            } else if (!cursor.isNull(2)) {
                                                yield(cursor.getLong(2))
                                            }
                                        }
                                    }
                                }
                            })
                        } ?: false

                        else -> false
                    }
                } catch (e: CancellationException) {
                    // Without this rethrow, the Exception catch below would log a cancellation and
                    // turn it into false.
                    throw e
                } catch (e: Exception) {
                    Log.e("RenmeDexGuide", Thread.currentThread().name + ":Cannot estimate data size for background guide localizedMessage:" + e.localizedMessage)
                    false
                }
            }
        } finally {
            // Runs on success, error and cancellation alike.
            presenter.state = false
        }

        presenter.showGuideIfNeeded(false, false, estimatedDataSize, callback)
    }

    // Sums the positive sizes and stops as soon as the total reaches the limit.
    private fun exceedsOneGigabytes(sizes: Iterator<Long>): Boolean {
        var total = 0L
        while (sizes.hasNext()) {
            val size = sizes.next()
            if (size > 0L) {
                // This compares against the remaining headroom instead of adding first, so total
                // cannot overflow. For example, with total 1,000,000,000 the headroom is
                // 73,741,824, so a size of 73,741,824 returns true, because reaching exactly 1 GiB
                // counts.
                if (size >= SIZE_LIMIT_BYTES - total) {
                    return true
                }
                total += size
            }
        }
        // An empty iterator, or one with only zero or negative sizes, gives false.
        return false
    }
}
