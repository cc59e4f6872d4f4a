package app.verification

/** Data export as ApplicationFeatureIntegrationManager found it unlocked; -1 exports a day means no limit. */
data class ExportFeatures(
    val hasPdfExport: Boolean,
    val hasHtmlExport: Boolean,
    val hasMarkdownExport: Boolean,
    val hasUnlimitedExports: Boolean,
    val supportedFormats: List<String>,
    val maxExportsPerDay: Int,
    val premiumExportActive: Boolean
)
