package app.notebook.ui

/** The video export dialog's screens: choosing settings, generating, and the finished video. */
enum class ExportStage {
    SETTINGS, GENERATING, READY
}
