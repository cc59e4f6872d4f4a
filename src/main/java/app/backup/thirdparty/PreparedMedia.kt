/*
 * Pairs a source file with its target name and media type.
 */
package app.backup.thirdparty

import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportMediaType
import java.io.File

data class PreparedMedia(
    val sourceFile: File,
    val targetName: String,
    val mediaType: ThirdPartyImportMediaType
)
