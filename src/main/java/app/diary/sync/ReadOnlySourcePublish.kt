package app.diary.sync

import app.cloud.CloudFileItem
import java.io.File

/**
 * The upload step of an index session opened on a local import source (0: bucket files,
 * 1: place index, 2: diary index). A picked directory is only read from, so any attempt to publish
 * into it fails.
 */
class ReadOnlySourcePublish(private val kind: Int) : Function3<File, String, String, CloudFileItem> {
    override fun invoke(file: File, temporaryName: String, finalName: String): CloudFileItem =
        throw UnsupportedOperationException("Import source is read-only (kind $kind): cannot publish $finalName")
}
