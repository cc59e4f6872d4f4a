package app.notebook.ui

import notebook.MediaMetadata

/**
 * How the notebook page layout treats a piece of media, from its metadata (MediaResourceResolver):
 * "not-ready" while its size is unknown, "long" for a long screenshot that the layout may break
 * across pages (its poster must keep the metadata's aspect), "single" for everything else.
 */
internal object MediaLayoutClassifier {
    fun layoutClass(metadata: MediaMetadata): String = when {
        metadata.width <= 0 || metadata.height <= 0 -> "not-ready"
        metadata.intent == MediaMetadata.Intent.LONG_SCREENSHOT || metadata.safeBreakRows.isNotEmpty() -> "long"
        else -> "single"
    }
}
