/*
 * Wraps an octet extension; for variant 0 toString renders its bytes as a hex number, and any
 * other variant falls back to the superclass text.
 */
package crypto.x509.extension;

import asn1.OctetExtension;

public final class NetscapeCertTypeExtension extends OctetExtension {
    public final int variant;

    public NetscapeCertTypeExtension(byte[] value, int key, int i) {
        super(key, value);
        this.variant = i;
    }

    @Override
    public final String toString() {
        switch (this.variant) {
            case 0:
                StringBuilder sb = new StringBuilder("NetscapeCertType: 0x");
                byte[] data = this.bytes;
                int nbytes = data.length;
                // Bytes 1 to min-1 are packed little-endian. For data {0x03, 0xA0, 0xFF}, min is
                // 2, the loop gives 0xA0, then byte 2 masked by 255<<3 is 0xF8 at bits 8 to 15,
                // printing 0xf8a0. With one byte or none, min is below 1, nothing is read and the
                // output is 0x0.
                int min = Math.min(5, nbytes - 1);
                int i = 0;
                for (int start = 1; start < min; start++) {
                    i |= (data[start] & 255) << ((start - 1) * 8);
                }
                // The first byte gives the shift used to mask the last data byte
                if (1 <= min && min < 5) {
                    int fill = data[0] & 255;
                    i |= (((byte) (data[min] & (255 << fill))) & 255) << ((min - 1) * 8);
                }
                return sb.append(Integer.toHexString(i)).toString();
            default:
                return super.toString();
        }
    }
}
