/*
 * Produces a page for a VideoPageRenderer's pageSpec when invoked. Kind 0 asks the A5PageRenderer
 * singleton for a blank page in the BLANK paper style. Any other kind delegates to
 * FallbackPageRenderer.render. The result is returned unchanged, typed as Object.
 */
package app.notebook.ui;

import dev.obtafen.ui.A5PaperStyle;

public final class PaperStyleAction implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final VideoPageRenderer renderer;

    public PaperStyleAction(VideoPageRenderer renderer, int kind) {
        this.kind = kind;
        this.renderer = renderer;
    }

    @Override
    public final Object invoke() {
        VideoPageRenderer renderer = this.renderer;
        switch (this.kind) {
            case 0: {
                A5PageRenderer instance = A5PageRenderer.INSTANCE;
                return instance.renderBlankPage(A5PaperStyle.BLANK, renderer.pageSpec);
            }
            default:
                return FallbackPageRenderer.render(renderer.pageSpec);
        }
    }
}
