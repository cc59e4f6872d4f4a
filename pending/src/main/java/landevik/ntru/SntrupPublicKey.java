/*
 * Keeps a copy of an sntrup public key's bytes together with its parameter set.
 */
package landevik.ntru;

import keys.EncodableBase;

import org.bouncycastle.util.Arrays;

public final class SntrupPublicKey extends EncodableBase {
    public final byte[] publicKey;

    public SntrupPublicKey(SntrupParameters parameters, byte[] publicKey) {
        super(parameters, false);
        this.publicKey = Arrays.clone(publicKey);
    }
}
