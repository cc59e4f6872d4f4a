package app.notebook.ui;

// The media3 ExoPlayer IntConsumer that IntConsumerAdapter also held (its default kind), moved
// here verbatim: only kind 0 (StreamingPdfExport.appendPageText) is constructed in the tree, and
// this copy reaches media3 internals under machine-made names (androidx.media3.exoplayer.x_2, o5.d_2).

final class IntConsumerAdapterLibraryCopies {
    public final int kind;
    public final Object target;

    IntConsumerAdapterLibraryCopies(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void accept(int value) {
        switch (this.kind) {
            default: {
                androidx.media3.exoplayer.x_2 player = (androidx.media3.exoplayer.x_2) ((o5.d_2) this.target).d;
                if (!player.J2) {
                    player.K0(1, 19, value);
                }
                return;
            }
        }
    }
}
