package app.verification

/** Theme customization as ApplicationFeatureIntegrationManager found it unlocked. */
data class ThemeCustomizationFeatures(
    val hasCustomThemes: Boolean,
    val hasPremiumThemes: Boolean,
    val hasColorCustomization: Boolean,
    val hasFontCustomization: Boolean,
    val hasLayoutCustomization: Boolean,
    val customThemeLimit: Int,
    val premiumThemeActive: Boolean
)
