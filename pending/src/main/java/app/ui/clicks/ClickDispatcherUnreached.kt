package app.ui.clicks

import app.notebook.ui.VideoExportDialog

// ClickDispatcher: tag 9, which no call site constructs, and whose VideoExportDialog exists nowhere
private fun ClickDispatcher.copyTag9(): Any? = when (kind) {
            9 -> {
                val anchor = target as VideoExportDialog
                anchor.restartPreview()
            }
    else -> null
}
