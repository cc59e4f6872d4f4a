/*
 * Holds an object identifier, an algorithm identifier and an optional octet string, and encodes
 * them in that order as one definite-length DL sequence.
 */
package app.asn1.cms;

import app.asn1.Asn1EncodableVector;
import app.asn1.Asn1Object;
import app.asn1.Asn1ObjectIdentifier;
import app.asn1.Asn1OctetString;
import app.asn1.Asn1Primitive;
import app.asn1.DlSequence;
import app.asn1.DlTaggedObject;
import app.asn1.algorithm.AlgorithmIdentifier;

public final class CmsAttributes
        extends Asn1Object
{
    public Asn1ObjectIdentifier     algorithm;
    public AlgorithmIdentifier     parameters;
    public Asn1OctetString      signature;

    @Override
    public Asn1Primitive toAsn1Primitive()
    {
        Asn1EncodableVector v = new Asn1EncodableVector(3);

        v.add(algorithm);
        v.add(parameters);

        // The signature is written only when set, so the sequence has two or three elements; false
        // asks for implicit tag [0], which replaces the string's own tag.
        if (signature != null)
        {
            v.add(new DlTaggedObject(false, 0, signature));
        }

        return new DlSequence(v);
    }
}
