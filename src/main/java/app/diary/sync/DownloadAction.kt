package app.diary.sync

import app.diary.content.CachedFile
import java.io.File

/**
 * Body writer of [BackupRestorer.downloadDiary] (kind 0): copies the attachments of the downloaded
 * diary folder [source] into [diaryDir] and stages its DiaryContent there as a [CachedFile] of
 * [revision], committed or dropped with the database transaction.
 */
class DownloadAction(
    private val diaryUUID: String,
    private val diaryDir: File,
    private val source: File,
    private val revision: Long,
    private val kind: Int,
) : () -> CachedFile? {
    override fun invoke(): CachedFile? = when (kind) {
        0 -> {
            check(diaryDir.isDirectory || diaryDir.mkdirs()) { "Cannot create diary directory for $diaryUUID" }
            source.listFiles().orEmpty().filter { it.name != "DiaryContent" }.forEach {
                it.copyRecursively(File(diaryDir, it.name), overwrite = true)
            }
            CachedFile(File(diaryDir, "DiaryContent"), File(source, "DiaryContent").readBytes(), revision)
        }
        else -> throw IllegalArgumentException("Unknown download action $kind")
    }
}
