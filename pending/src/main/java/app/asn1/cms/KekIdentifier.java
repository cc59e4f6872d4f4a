/*
 * Encodes a key identifier with an optional date and optional other attribute as a DER sequence,
 * leaving out absent optionals so the result has one to three elements.
 */
package app.asn1.cms;

import app.asn1.Asn1EncodableVector;
import app.asn1.Asn1GeneralizedTime;
import app.asn1.Asn1Object;
import app.asn1.Asn1OctetString;
import app.asn1.Asn1Primitive;
import app.asn1.DerSequence;

public final class KekIdentifier
    extends Asn1Object
{
    public Asn1OctetString keyIdentifier;
    public Asn1GeneralizedTime date;
    public OtherKeyAttribute other;

    /**
     * <pre>
     * KEKIdentifier ::= SEQUENCE {
     *    keyIdentifier OCTET STRING,
     *    date GeneralizedTime OPTIONAL,
     *    other OtherKeyAttribute OPTIONAL }
     * </pre>
     */
    @Override
    public Asn1Primitive toAsn1Primitive()
    {
        Asn1EncodableVector v = new Asn1EncodableVector(3);

        v.add(keyIdentifier);
        // The order of date before other matters: KEKRecipientInfo.getInstance tells a two-element
        // identifier apart by whether element 1 is a GeneralizedTime.
        if (date != null)
        {
            v.add(date);
        }

        if (other != null)
        {
            v.add(other);
        }

        DerSequence seq = new DerSequence(v, 0);
        seq.bodyLength = -1;
        return seq;
    }
}
