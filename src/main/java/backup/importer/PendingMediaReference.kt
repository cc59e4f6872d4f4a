/*
 * A media path with its media type and the integer order it was declared in.
 */
package backup.importer

import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportMediaType

data class PendingMediaReference(
    val path: String,
    val mediaType: ThirdPartyImportMediaType,
    val declaredOrder: Int
)
