/*
 * Names six sntrup parameter sets, each paired with one encoded length.
 */
package landevik.ntru;

import spec.NamedSpec;

public final class SntrupParameters implements NamedSpec {
    public static final SntrupParameters SNTRUP_653 = new SntrupParameters("sntrup653", 1518);
    public static final SntrupParameters SNTRUP_761 = new SntrupParameters("sntrup761", 1763);
    public static final SntrupParameters SNTRUP_857 = new SntrupParameters("sntrup857", 1999);
    public static final SntrupParameters SNTRUP_953 = new SntrupParameters("sntrup953", 2254);
    public static final SntrupParameters SNTRUP_1013 = new SntrupParameters("sntrup1013", 2417);
    public static final SntrupParameters SNTRUP_1277 = new SntrupParameters("sntrup1277", 3059);

    public final String name;
    /**
     * SntrupPrivateKey.getEncoded sizes its output with this value; for example, sntrup653 gives a
     * 1518-byte buffer.
     */
    public final int encodedLength;

    public SntrupParameters(String name, int encodedLength) {
        this.name = name;
        this.encodedLength = encodedLength;
    }
}
