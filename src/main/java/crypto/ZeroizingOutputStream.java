/*
 * zeroize overwrites the entire backing array, unused capacity included, but leaves count
 * unchanged, so size() still reports the old length.
 */
package crypto;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public final class ZeroizingOutputStream extends ByteArrayOutputStream {
    public final void zeroize() {
        Arrays.fill(this.buf, (byte) 0);
    }
}
