package pdf.cos;

import ae.b_2;
import ae.d_2;

public final class CosDirectWrapper implements CosConvertible {
    public final d_2 cosDict;

    public CosDirectWrapper(d_2 cosDict) {
        this.cosDict = cosDict;
    }

    /**
     * Returns the very dictionary passed in, neither a copy nor a new one.
     */
    @Override
    public final b_2 toCosBase() {
        return this.cosDict;
    }
}
