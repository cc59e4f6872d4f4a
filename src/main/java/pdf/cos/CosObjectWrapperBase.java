/*
 * Base class for objects backed by one COSDictionary. toCosBase returns that dictionary itself,
 * and equals and hashCode both come from it, so two wrappers over equal dictionaries compare
 * equal.
 */
package pdf.cos;

import com.tom_roush.pdfbox.cos.COSDictionary;

public abstract class CosObjectWrapperBase implements CosConvertible {
    private final COSDictionary cosDict;

    /**
     * Each instance built this way gets a new COSDictionary of its own, never shared.
     */
    public CosObjectWrapperBase() {
        cosDict = new COSDictionary();
    }
    public CosObjectWrapperBase( COSDictionary cosDict) {
        this.cosDict = cosDict;
    }
    @Override
    public COSDictionary toCosBase() {
        return cosDict;
    }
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
