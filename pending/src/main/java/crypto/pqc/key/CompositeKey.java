/*
 * Holds three byte arrays on top of EncodableBase; getEncoded passes first and second to c_2.e,
 * then that result with third, so the field order fixes the encoding.
 */
package crypto.pqc.key;

import encoding.EncodableBase;

public final class CompositeKey extends EncodableBase {
    public byte[] first;
    public byte[] second;
    public byte[] third;

    public final byte[] getEncoded() {
        return org.bouncycastle.util.c_2.e(org.bouncycastle.util.c_2.e(this.first, this.second), this.third);
    }

    public CompositeKey(Object value, boolean flag) {
        super(value, flag);
    }
}
