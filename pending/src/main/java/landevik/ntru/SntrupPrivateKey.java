/*
 * Holds five secret byte arrays for an sntrup parameter set. Each array is copied on construction
 * and again in every getter. getEncoded joins them in A, B, C, D, E order into one buffer of the
 * parameters' encodedLength, so the five parts together must fit within that length.
 */
package landevik.ntru;

import keys.EncodableBase;

import org.bouncycastle.util.Arrays;

public final class SntrupPrivateKey extends EncodableBase {
    public final byte[] secretKeyA;
    public final byte[] secretKeyB;
    public final byte[] secretKeyC;
    public final byte[] secretKeyD;
    public final byte[] secretKeyE;

    public SntrupPrivateKey(SntrupParameters parameters, byte[] secretKeyA, byte[] secretKeyB, byte[] secretKeyC, byte[] secretKeyD, byte[] secretKeyE) {
        super(parameters, true);
        this.secretKeyA = Arrays.clone(secretKeyA);
        this.secretKeyB = Arrays.clone(secretKeyB);
        this.secretKeyC = Arrays.clone(secretKeyC);
        this.secretKeyD = Arrays.clone(secretKeyD);
        this.secretKeyE = Arrays.clone(secretKeyE);
    }

    public byte[] getEncoded() {
        // Each part starts where the previous one ended: if A is 4 bytes and B is 8, then B begins
        // at offset 4 and C at 12. Unused trailing bytes stay zero. If the parts together are
        // longer than encodedLength, arraycopy throws IndexOutOfBoundsException.
        byte[] output = new byte[((SntrupParameters) params).encodedLength];
        System.arraycopy(secretKeyA, 0, output, 0, secretKeyA.length);
        System.arraycopy(secretKeyB, 0, output, secretKeyA.length, secretKeyB.length);
        System.arraycopy(secretKeyC, 0, output, secretKeyA.length + secretKeyB.length, secretKeyC.length);
        System.arraycopy(secretKeyD, 0, output, secretKeyA.length + secretKeyB.length + secretKeyC.length, secretKeyD.length);
        System.arraycopy(secretKeyE, 0, output, secretKeyA.length + secretKeyB.length + secretKeyC.length + secretKeyD.length, secretKeyE.length);
        return output;
    }

    public byte[] getSecretKeyA() {
        return Arrays.clone(secretKeyA);
    }

    public byte[] getSecretKeyB() {
        return Arrays.clone(secretKeyB);
    }

    public byte[] getSecretKeyE() {
        return Arrays.clone(secretKeyE);
    }

    public byte[] getSecretKeyC() {
        return Arrays.clone(secretKeyC);
    }

    public byte[] getSecretKeyD() {
        return Arrays.clone(secretKeyD);
    }
}
