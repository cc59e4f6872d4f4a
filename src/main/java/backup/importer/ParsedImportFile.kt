package backup.importer

import app.backup.thirdparty.ThirdPartyImportIssue
import app.backup.thirdparty.ThirdPartyImportRecord
import app.backup.thirdparty.ThirdPartyImportWarning

/**
 * What JsonlImportParser.parseRecords read from one file: the records, the rejected lines, the
 * warnings, the declared media counts per type and every declared media reference.
 */
data class ParsedImportFile(
    val records: List<ThirdPartyImportRecord>,
    val issues: List<ThirdPartyImportIssue>,
    val warnings: List<ThirdPartyImportWarning>,
    val imageCount: Int,
    val videoCount: Int,
    val audioCount: Int,
    val mediaReferences: List<UniversalMediaReference>,
)
