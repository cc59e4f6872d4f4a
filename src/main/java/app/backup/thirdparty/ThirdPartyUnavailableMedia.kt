/*
 * Describes an unavailable media item by source path, file name, warning reason, position in
 * source order and media type.
 */
package app.backup.thirdparty

import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportMediaType
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportWarningReason

data class ThirdPartyUnavailableMedia(
    val sourcePath: String,
    val sourceFileName: String,
    val reason: ThirdPartyImportWarningReason,
    val sourceOrder: Int,
    val mediaType: ThirdPartyImportMediaType,
)
