/*
 * Encodes two optional bit strings as a DER sequence, each under its own implicit context tag.
 */
package app.asn1.cms;

import app.asn1.Asn1BitString;
import app.asn1.Asn1EncodableVector;
import app.asn1.Asn1Object;
import app.asn1.Asn1Primitive;
import app.asn1.DerSequence;
import app.asn1.DerTaggedObject;

public final class UniqueIdentifiers
    extends Asn1Object
{
    public Asn1BitString issuerUniqueId;
    public Asn1BitString subjectUniqueId;

    @Override
    public Asn1Primitive toAsn1Primitive()
    {
        Asn1EncodableVector v = new Asn1EncodableVector(2);

        // Each identifier is written only when set, and tags [0] and [1] keep them
        // distinguishable: with both null the sequence is empty, and with only subjectUniqueId set
        // it holds one [1] element.
        if (issuerUniqueId != null)
        {
            v.add(new DerTaggedObject(false, 0, issuerUniqueId));
        }

        if (subjectUniqueId != null)
        {
            v.add(new DerTaggedObject(false, 1, subjectUniqueId));
        }

        DerSequence seq = new DerSequence(v, 0);
        seq.bodyLength = -1;
        return seq;
    }
}
