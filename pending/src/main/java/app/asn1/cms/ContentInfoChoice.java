/*
 * Encodes as exactly the chosen object, adding no tag or sequence.
 */
package app.asn1.cms;

import app.asn1.Asn1Choice;
import app.asn1.Asn1Object;
import app.asn1.Asn1Primitive;

public final class ContentInfoChoice
        extends Asn1Object
        implements Asn1Choice
{
    public Asn1Object choice;

    @Override
    public Asn1Primitive toAsn1Primitive()
    {
        // choice must be set first; null fails here.
        return choice.toAsn1Primitive();
    }
}
