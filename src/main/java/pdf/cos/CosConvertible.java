package pdf.cos;

import com.tom_roush.pdfbox.cos.COSBase;

/**
 * An object that is backed by a COS object.
 * */
public interface CosConvertible {
    /**
     * Returns the COS object that the collections here write into their backing structures.
     */
    COSBase toCosBase();
}
