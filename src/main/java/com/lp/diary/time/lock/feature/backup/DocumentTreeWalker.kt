/*
 * Collects the sizes of all files beneath a Storage Access Framework document tree and feeds them
 * lazily into a sequence builder. Directories are visited breadth-first through a queue of
 * document ids, with one query per directory. Sizes are yielded only after that directory's cursor
 * has closed. Cancellation of the given context is checked for each directory and each row.
 */
package com.lp.diary.time.lock.feature.backup

import android.net.Uri
import android.provider.DocumentsContract
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ensureActive

/** Walks the document tree under [treeUri] breadth-first and yields the size of every file in it. */
internal suspend fun SequenceScope<Long>.walkTree(
    treeUri: Uri,
    context: CoroutineContext,
    activity: BackupActivity,
) {
    val queue = ArrayDeque<String>()
    queue.addLast(DocumentsContract.getTreeDocumentId(treeUri))
    val visited = LinkedHashSet<String>()
    while (queue.isNotEmpty()) {
        context.ensureActive()
        val documentId = queue.removeFirst()
        // An id that has already been seen is skipped, so a directory listed twice is queried only
        // once.
        if (!visited.add(documentId)) continue
        val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, documentId)
        val fileSizes =
            activity.contentResolver.query(
                childrenUri,
                arrayOf(
                    DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                    DocumentsContract.Document.COLUMN_MIME_TYPE,
                    DocumentsContract.Document.COLUMN_SIZE,
                ),
                null,
                null,
                null,
            )?.use { cursor ->
                val files = ArrayList<Long>()
                while (cursor.moveToNext()) {
                    context.ensureActive()
                    // Indexes 0, 1 and 2 follow the projection order: id, MIME type and size. Rows
                    // with a null size are dropped rather than counted as zero.
                    if (cursor.getString(1) == DocumentsContract.Document.MIME_TYPE_DIR) {
                        queue.addLast(cursor.getString(0))
                    } else if (!cursor.isNull(2)) {
                        files += cursor.getLong(2)
                    }
                }
                files
            }
        if (!fileSizes.isNullOrEmpty()) yieldAll(fileSizes)
    }
}
