package app.backup.thirdparty

/**
 * One list row: a key used for identity, plus title, subtitle and action text.
 */
data class ThirdPartyImportMappingRow(
    val key: String,
    val title: String,
    val subtitle: String,
    val action: String
)
