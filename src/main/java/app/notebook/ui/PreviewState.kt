package app.notebook.ui

/** The PDF export dialog's screens: choosing settings, generating, and the finished file. */
enum class PreviewState {
    SETTINGS, GENERATING, READY
}
