/*
 * Holds the COSDictionary passed in by a subclass and returns that same object from toCosBase,
 * which subclasses can't override.
 */
package pdf.cos;

import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSDictionary;

public abstract class CosWrapper implements CosConvertible {
    public final COSDictionary cosDict;

    public CosWrapper(COSDictionary cosDict) {
        this.cosDict = cosDict;
    }

    @Override
    public final COSBase toCosBase() {

        return this.cosDict ;
    }
}
