package app.notebook.ui;

import dev.obtafen.ui.PNGDecodeCancellation;

public final class PngCancellation implements PNGDecodeCancellation {
    public final kotlin.coroutines.CoroutineContext owner;

    public PngCancellation(kotlin.coroutines.CoroutineContext owner) {
        this.owner = owner;
    }

    /**
     * Decoding continues only while JobKt.isActive returns true for the owner.
     */
    public boolean shouldContinue() {
        return kotlinx.coroutines.JobKt.isActive(this.owner);
    }
}
