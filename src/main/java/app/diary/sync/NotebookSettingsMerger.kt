package app.diary.sync

import app.notebook.NotebookArchive
import app.util6.ArchiveUtils
import com.lp.diary.time.lock.feature.sync.CloudIndexParser
import java.io.IOException
import java.io.InterruptedIOException
import java.io.InputStream

/**
 * The NoteBookSettings files of a cloud backup folder, read into one notebook list: each file is
 * parsed as the cloud index does, and the notebooks are merged the way the cloud index merges
 * them (the newer record of a notebook wins). [isCancelled] is asked before each file; a
 * cancelled restore stops with the restore's InterruptedIOException.
 */
internal object NotebookSettingsMerger {
    fun serialize(sources: List<SourceSummary>, isCancelled: () -> Boolean): NotebookArchive {
        val archives = sources.map { source ->
            if (isCancelled()) throw InterruptedIOException("Restore cancelled")
            val stream = source.open.invoke() as InputStream?
                ?: throw IOException("Cannot open ${source.name}")
            val json = stream.use { it.readBytes().toString(Charsets.UTF_8) }
            CloudIndexParser.noteBookSettings.parse(json) as NotebookArchive
        }
        return ArchiveUtils.mergeArchives(archives)
    }
}
