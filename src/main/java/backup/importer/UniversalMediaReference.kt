/*
 * Pairs a media path and type with three source-position integers: row, index and order.
 */
package backup.importer

import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportMediaType

data class UniversalMediaReference(
    val sourceRow: Int,
    val sourceIndex: Int,
    val sourceOrder: Int,
    val path: String,
    val mediaType: ThirdPartyImportMediaType
)
