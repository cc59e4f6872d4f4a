/*
 * Encodes an algorithm identifier followed by an encrypted key as a two-element DER sequence; the
 * class has no decoding method.
 */
package app.asn1.cms;

import app.asn1.Asn1EncodableVector;
import app.asn1.Asn1Object;
import app.asn1.Asn1Primitive;
import app.asn1.DerSequence;
import app.asn1.OctetExtension;
import app.asn1.algorithm.AlgorithmIdentifier;

public final class KeyEncryptionRecipientInfo
    extends Asn1Object
{
    public AlgorithmIdentifier keyEncryptionAlgorithm;
    public OctetExtension encryptedKey;

    @Override
    public Asn1Primitive toAsn1Primitive()
    {
        Asn1EncodableVector v = new Asn1EncodableVector(2);

        v.add(keyEncryptionAlgorithm);
        v.add(encryptedKey);

        // bodyLength is set to -1 right after construction.
        DerSequence seq = new DerSequence(v, 0);
        seq.bodyLength = -1;
        return seq;
    }
}
