/*
 * Asks the shared mesh factory to preload paper textures and returns nothing.
 */
package app.notebook.ui

import dev.obtafen.ui.PaperMeshView

internal class MeshLoadCoroutine {
    suspend fun run() {
        PaperMeshView.meshFactory.preloadPaperTextures()
    }
}
