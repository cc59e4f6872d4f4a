package app.notebook.ui

/**
 * Hands the previous session's selection over to the new session, then
 * closes the previous session.
 */
internal class PreviousSessionReleaser(
    private val previousSession: CoverRendererHost?,
    private val session: CoverRendererHost
) {
    suspend fun run() {
        previousSession?.let { previous ->
            session.state.selection = previous.state.selection
            // Cleared before close, so the closed session never keeps the handed-over selection. A
            // null previous session does nothing.
            previous.state.selection = null
            previous.close()
        }
    }
}
