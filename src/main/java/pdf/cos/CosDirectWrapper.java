/*
 * Wraps a COSDictionary and returns that same object from toCosBase, so changes made to it show
 * through the wrapper.
 */
package pdf.cos;

import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSDictionary;

public final class CosDirectWrapper implements CosConvertible {
    public final COSDictionary cosDict;

    public CosDirectWrapper(COSDictionary cosDict) {
        this.cosDict = cosDict;
    }

    @Override
    public final COSBase toCosBase() {
        return this.cosDict;
    }
}
