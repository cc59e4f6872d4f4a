/*
 * Wraps a string extension whose toString chooses a label by variant: 0 gives the revocation URL
 * label and any other value the second label. Each label is followed by the value passed through
 * g.a.
 */
package crypto.x509.extension;

import asn1.StringExtension;

import org.bouncycastle.util.g;

public final class UrlExtension extends StringExtension {
    public final int variant;

    public UrlExtension(String str, int i) {
        super(str);
        this.variant = i;
    }

    @Override
    public final String toString() {
        switch (this.variant) {
            case 0:
                return "NetscapeRevocationURL: ".concat(g.a(this.value));
            default:
                return "VerisignCzagExtension: ".concat(g.a(this.value));
        }
    }
}
