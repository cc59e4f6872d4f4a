package app.backup.thirdparty

data class ThirdPartyImportMappingPlan(
    val moodMappings: Map<String, String>,
    val tagMappings: Map<String, String>
)
