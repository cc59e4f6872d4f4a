package app.notebook.ui;

import java.util.function.IntConsumer;

public final class IntConsumerAdapter implements IntConsumer {
    public final int kind;
    public final Object target;

    public IntConsumerAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(int value) {
        // Kind 0 records each value in cmapSources. Any other kind forwards the value to the
        // player (media3's copy, in IntConsumerAdapterLibraryCopies.java).
        switch (this.kind) {
            case 0: {
                ((StreamingPdfExport) this.target).cmapSources.add(value);
                return;
            }
            default: {
                throw new IllegalStateException("kind " + this.kind + ": library copy, see IntConsumerAdapterLibraryCopies.java");
            }
        }
    }
}
