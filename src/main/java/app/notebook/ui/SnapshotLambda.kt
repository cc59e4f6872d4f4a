package app.notebook.ui

import kotlinx.coroutines.CoroutineScope

internal class SnapshotLambda(private val index: Int, private val owner: PageValidator) {
    suspend operator fun invoke(scope: CoroutineScope): PageSnapshot? {
        // Only every 32nd page takes a snapshot, and only up to 2 MiB.
        if (index % 32 == 0) {
            // A snapshot that throws is treated like no snapshot, so this returns null instead of
            // failing.
            val snapshot = runCatching { owner.cursor.checkpoint() }.getOrNull()
            if (snapshot != null) {
                return if (snapshot.bytes.size <= 2097152) PageSnapshot(index, snapshot) else null
            }
        }
        return null
    }
}
