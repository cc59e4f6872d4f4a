package app.teltador

/** Colours of the import progress card (ImportProgressDialog), worked out from the theme. */
data class PreviewColors(
    val progressBackground: Int,
    val progressForeground: Int,
    val progressSecondary: Int,
    val progressTrack: Int,
    val divider: Int,
)
