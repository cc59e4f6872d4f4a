/*
 * Holds four secret byte arrays for an ntrulpr parameter set. They are copied on construction and
 * again by each getter. getEncoded joins them in A, B, C, D order into a buffer sized by the
 * parameters' privateKeyLength.
 */
package landevik.ntru;

import keys.EncodableBase;

import org.bouncycastle.util.Arrays;

public final class NtruLprPrivateKey extends EncodableBase {
    public final byte[] secretKeyA;
    public final byte[] secretKeyB;
    public final byte[] secretKeyC;
    public final byte[] secretKeyD;

    public NtruLprPrivateKey(NtruLprParameters parameters, byte[] secretKeyA, byte[] secretKeyB, byte[] secretKeyC, byte[] secretKeyD) {
        super(parameters, true);
        this.secretKeyA = Arrays.clone(secretKeyA);
        this.secretKeyB = Arrays.clone(secretKeyB);
        this.secretKeyC = Arrays.clone(secretKeyC);
        this.secretKeyD = Arrays.clone(secretKeyD);
    }

    public byte[] getEncoded() {
        // Each part starts where the previous one ended. If the four lengths sum to less than
        // privateKeyLength, the trailing bytes stay zero; if they sum to more, arraycopy throws
        // IndexOutOfBoundsException.
        byte[] output = new byte[((NtruLprParameters) params).privateKeyLength];
        System.arraycopy(secretKeyA, 0, output, 0, secretKeyA.length);
        System.arraycopy(secretKeyB, 0, output, secretKeyA.length, secretKeyB.length);
        System.arraycopy(secretKeyC, 0, output, secretKeyA.length + secretKeyB.length, secretKeyC.length);
        System.arraycopy(secretKeyD, 0, output, secretKeyA.length + secretKeyB.length + secretKeyC.length, secretKeyD.length);
        return output;
    }

    public byte[] getSecretKeyA() {
        return Arrays.clone(secretKeyA);
    }

    public byte[] getSecretKeyD() {
        return Arrays.clone(secretKeyD);
    }

    public byte[] getSecretKeyB() {
        return Arrays.clone(secretKeyB);
    }

    public byte[] getSecretKeyC() {
        return Arrays.clone(secretKeyC);
    }
}
