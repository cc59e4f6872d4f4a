/*
 * Names six ntrulpr parameter sets and records, for each, the byte lengths that the key classes
 * use to size their encodings.
 */
package landevik.ntru;

import spec.NamedSpec;

public final class NtruLprParameters implements NamedSpec {
    /**
     * The arguments are the name, then the encoded public key length, then the private key length;
     * for example, ntrulpr761 gives a 1039-byte public encoding and a 1294-byte private encoding.
     */
    public static final NtruLprParameters NTRULPR_653 = new NtruLprParameters("ntrulpr653", 897, 1125);
    public static final NtruLprParameters NTRULPR_761 = new NtruLprParameters("ntrulpr761", 1039, 1294);
    public static final NtruLprParameters NTRULPR_857 = new NtruLprParameters("ntrulpr857", 1184, 1463);
    public static final NtruLprParameters NTRULPR_953 = new NtruLprParameters("ntrulpr953", 1349, 1652);
    public static final NtruLprParameters NTRULPR_1013 = new NtruLprParameters("ntrulpr1013", 1455, 1773);
    public static final NtruLprParameters NTRULPR_1277 = new NtruLprParameters("ntrulpr1277", 1847, 2231);

    public final String name;
    public final int publicKeyLength;
    public final int privateKeyLength;

    public NtruLprParameters(String name, int publicKeyLength, int privateKeyLength) {
        this.name = name;
        this.publicKeyLength = publicKeyLength;
        this.privateKeyLength = privateKeyLength;
    }
}
