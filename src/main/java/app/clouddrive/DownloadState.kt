package app.clouddrive

import app.progress2.ProgressListener
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref

/** Holds the shared state of one Drive download. */
class DownloadState(
    val cancelFlag: Ref.BooleanRef?,
    val lastSize: Ref.LongRef?,
    val client: GoogleDriveClient?,
    val downloadedBytes: AtomicLong?,
    val fileId: String?,
    val callback: ProgressListener?,
    val startTime: Long
)
