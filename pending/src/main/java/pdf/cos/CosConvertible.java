package pdf.cos;

import ae.b_2;

/**
 * An object that is backed by a COS object.
 * */
public interface CosConvertible {
    /**
     * Returns the COS object that the collections here write into their backing structures.
     */
    b_2 toCosBase();
}
