/*
 * Describes a staged media file with its source path, file name, order index and media type.
 */
package app.backup.thirdparty

import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportMediaType
import java.io.File

data class ThirdPartyImportMedia(
    val stagedFile: File,
    val sourcePath: String,
    val sourceFileName: String,
    val sourceOrder: Int,
    val mediaType: ThirdPartyImportMediaType
)
