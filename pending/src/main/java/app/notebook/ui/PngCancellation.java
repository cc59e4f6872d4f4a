package app.notebook.ui;

import dev.obtafen.ui.PNGDecodeCancellation;

public final class PngCancellation implements PNGDecodeCancellation {
    public final Xe.h_2 owner;

    public PngCancellation(Xe.h_2 owner) {
        this.owner = owner;
    }

    /**
     * Decoding continues only while sf.C_2.v returns true for the owner.
     */
    @Override
    public boolean shouldContinue() {
        return sf.C_2.v(this.owner);
    }
}
