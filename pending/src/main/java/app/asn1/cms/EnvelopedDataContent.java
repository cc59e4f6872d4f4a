/*
 * Encodes a version, a [0]-tagged originator choice, an optional [1]-tagged octet string, an
 * algorithm identifier and a sequence, in that order, as one DER sequence.
 */
package app.asn1.cms;

import app.asn1.Asn1EncodableVector;
import app.asn1.Asn1Integer;
import app.asn1.Asn1Object;
import app.asn1.Asn1OctetString;
import app.asn1.Asn1Primitive;
import app.asn1.Asn1Sequence;
import app.asn1.DerSequence;
import app.asn1.DerTaggedObject;
import app.asn1.algorithm.AlgorithmIdentifier;

public final class EnvelopedDataContent
    extends Asn1Object
{
    public Asn1Integer version;
    public ContentInfoChoice originatorInfo;
    public Asn1Sequence encryptedKey;
    public Asn1OctetString uniqueId;
    public AlgorithmIdentifier keyEncryptionAlgorithm;

    @Override
    public Asn1Primitive toAsn1Primitive()
    {
        Asn1EncodableVector v = new Asn1EncodableVector(5);

        v.add(version);
        v.add(new DerTaggedObject(true, 0, originatorInfo));
        // uniqueId is the only optional element; when null, no [1] element is written and the
        // sequence has four elements.
        if (uniqueId != null)
        {
            v.add(new DerTaggedObject(true, 1, uniqueId));
        }
        // Write order differs from field order: the algorithm precedes encryptedKey.
        v.add(keyEncryptionAlgorithm);
        v.add(encryptedKey);

        DerSequence seq = new DerSequence(v, 0);
        seq.bodyLength = -1;
        return seq;
    }
}
