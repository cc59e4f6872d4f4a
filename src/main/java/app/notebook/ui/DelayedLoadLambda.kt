package app.notebook.ui

import dev.obtafen.ui.PaperMeshView

/**
 * Suspending task that preloads the paper textures of [PaperMeshView]'s mesh factory.
 */
class DelayedLoadLambda {
    suspend operator fun invoke() {
        // Called on the class, so the loaded textures are shared rather than per view.
        PaperMeshView.meshFactory.preloadPaperTextures()
    }
}
