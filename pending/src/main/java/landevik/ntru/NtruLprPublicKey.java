/*
 * Splits an encoded ntrulpr public key into a 32-byte seed and the remaining body; getEncoded
 * rejoins them into a buffer of the parameters' publicKeyLength.
 */
package landevik.ntru;

import keys.EncodableBase;

import org.bouncycastle.util.Arrays;

public final class NtruLprPublicKey extends EncodableBase {
    public final byte[] seed;
    public final byte[] body;

    public NtruLprPublicKey(NtruLprParameters parameters, byte[] publicKey) {
        super(parameters, false);
        this.seed = Arrays.copyOfRange(publicKey, 0, 32);
        this.body = Arrays.copyOfRange(publicKey, seed.length, publicKey.length);
    }

    public byte[] getEncoded() {
        byte[] encoded = new byte[((NtruLprParameters) params).publicKeyLength];
        System.arraycopy(seed, 0, encoded, 0, seed.length);
        System.arraycopy(body, 0, encoded, seed.length, body.length);
        return encoded;
    }
}
