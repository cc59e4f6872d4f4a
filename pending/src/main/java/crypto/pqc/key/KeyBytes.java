/*
 * Carries one public encoded byte array, passing both constructor arguments straight to
 * EncodableBase.
 */
package crypto.pqc.key;

import encoding.EncodableBase;

public final class KeyBytes extends EncodableBase {
    public byte[] encoded;

    public KeyBytes(Object value, boolean flag) {
        super(value, flag);
    }
}
