package app.verification

/** The diary editor's premium features as ApplicationFeatureIntegrationManager found them unlocked. */
data class DiaryEditorFeatures(
    val hasBasicEditing: Boolean,
    val hasCustomThemes: Boolean,
    val hasVoiceNotes: Boolean,
    val hasAdvancedFormatting: Boolean,
    val availableEditorFeatures: Int,
    val editorPremiumActive: Boolean
)
