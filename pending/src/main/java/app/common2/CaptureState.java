/*
 * Groups four public, mutable references in one object; each starts null.
 */
package app.common2;

import app.media.util.Mp4BoxReader;
import app.text2.GradientColorParser;

public final class CaptureState {
    public GradientColorParser config;
    public RotationHolder rotation;
    public Mp4BoxReader metadata;
    public ProbeSupplier session;
}
