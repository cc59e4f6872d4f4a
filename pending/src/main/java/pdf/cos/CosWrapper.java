package pdf.cos;

import ae.b_2;
import ae.d_2;

public abstract class CosWrapper implements CosConvertible {
    public final d_2 cosDict;

    public CosWrapper(d_2 cosDict) {
        this.cosDict = cosDict;
    }

    /**
     * Final, so subclasses always expose the dictionary given at construction.
     */
    @Override
    public final b_2 toCosBase() {

        return this.cosDict ;
    }
}
