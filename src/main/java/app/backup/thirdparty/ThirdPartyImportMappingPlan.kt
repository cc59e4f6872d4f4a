/*
 * Maps string keys to a MoodDraftAction for moods, and to untyped values for tags.
 */
package app.backup.thirdparty

data class ThirdPartyImportMappingPlan(
    val moodMappings: Map<String, MoodDraftAction>,
    val tagMappings: Map<String, Any>
)
