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
        // player only while J2 is false.
        switch (this.kind) {
            case 0: {
                ((StreamingPdfExport) this.target).cmapSources.add(value);
                return;
            }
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
