package pdf.cos;

import ae.d_2;

public abstract class CosObjectWrapperBase implements CosConvertible {
    private final d_2 cosDict;

    /**
     * Each instance built this way gets a new d_2 of its own, never shared.
     */
    public CosObjectWrapperBase() {
        cosDict = new d_2();
    }
    public CosObjectWrapperBase( d_2 cosDict) {
        this.cosDict = cosDict;
    }
    @Override
    public d_2 toCosBase() {
        return cosDict;
    }
    /**
     * Wrappers of different subclasses are equal when their dictionaries are equal; hashCode
     * follows the same dictionary.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof CosObjectWrapperBase) {
            CosObjectWrapperBase p = (CosObjectWrapperBase) obj;
            return this.cosDict.equals(p.cosDict);
        }
        return false;
    }
    @Override
    public int hashCode() {
        return this.cosDict.hashCode();
    }
}
