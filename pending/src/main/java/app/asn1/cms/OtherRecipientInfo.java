/*
 * Encodes a version, a recipient identifier, an algorithm identifier and an encrypted key as a
 * four-element DER sequence.
 */
package app.asn1.cms;

import app.asn1.Asn1EncodableVector;
import app.asn1.Asn1Integer;
import app.asn1.Asn1Object;
import app.asn1.Asn1OctetString;
import app.asn1.Asn1Primitive;
import app.asn1.DerSequence;
import app.asn1.algorithm.AlgorithmIdentifier;

public final class OtherRecipientInfo
    extends Asn1Object
{
    public Asn1Integer version;
    public Asn1OctetString encryptedKey;
    public AlgorithmIdentifier keyEncryptionAlgorithm;
    public RecipientIdentifier keyEncryptionKeyInfo;

    @Override
    public Asn1Primitive toAsn1Primitive()
    {
        Asn1EncodableVector v = new Asn1EncodableVector(4);

        // Write order differs from field order: keyEncryptionKeyInfo comes second and encryptedKey
        // last.
        v.add(version);
        v.add(keyEncryptionKeyInfo);
        v.add(keyEncryptionAlgorithm);
        v.add(encryptedKey);

        DerSequence seq = new DerSequence(v, 0);
        seq.bodyLength = -1;
        return seq;
    }
}
