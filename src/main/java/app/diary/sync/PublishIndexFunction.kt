/*
 * Three-argument function that publishes an index file into the SyncIndexes cloud directory
 * through CloudDriveManager, passing both names through. Modes 0 to 3 throw IllegalStateException
 * instead, and any other mode publishes.
 */
package app.diary.sync

import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import java.io.File

/**
 * 发布索引文件；本地导入的几种变体不允许发布。
 */
internal class PublishIndexFunction(val mode: Int) : Function3<File, String, String, Any?> {
    override fun invoke(file: File, temporary: String, `final`: String): Any? {
        return when (mode) {
            0, 1, 2 -> throw IllegalStateException("Local import cannot publish")
            3 -> throw IllegalStateException("Local directory import cannot publish cloud files")
            else -> CloudDriveManager.publishIndexFileInDirectory("SyncIndexes", file, temporary, `final`)
        }
    }
}
