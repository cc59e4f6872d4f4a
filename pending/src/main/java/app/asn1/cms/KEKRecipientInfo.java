/*
 * Reads a tagged value into four fields and writes them back as a four-element DER sequence.
 * getInstance unwraps the tagged object, then takes elements by position: version, key identifier,
 * key-encryption algorithm and encrypted key. The key identifier is either reused as a
 * KekIdentifier or rebuilt from a sequence of one to three elements. toAsn1Primitive writes the
 * same four fields in the same order.
 */
package app.asn1.cms;

import app.asn1.Asn1Encodable;
import app.asn1.Asn1EncodableVector;
import app.asn1.Asn1GeneralizedTime;
import app.asn1.Asn1Integer;
import app.asn1.Asn1Object;
import app.asn1.Asn1OctetString;
import app.asn1.Asn1Primitive;
import app.asn1.Asn1Sequence;
import app.asn1.Asn1TaggedObject;
import app.asn1.DerSequence;
import app.asn1.algorithm.AlgorithmIdentifier;

public final class KEKRecipientInfo
    extends Asn1Object
{
    public Asn1Integer version;
    public KekIdentifier kekIdentifier;
    public AlgorithmIdentifier keyEncryptionAlgorithm;
    public Asn1OctetString encryptedKey;

    public static KEKRecipientInfo getInstance(
        Asn1TaggedObject taggedObject,
        boolean      explicit
    )
    {
        // fromTagged applies the caller's explicit flag; when it yields null the method returns
        // null instead of throwing.
        Asn1Sequence tagged = (Asn1Sequence)Asn1Sequence.TYPE.fromTagged(taggedObject, explicit);
        if (tagged != null)
        {
            Asn1Sequence seq = Asn1Sequence.getInstance(tagged);
            KEKRecipientInfo info = new KEKRecipientInfo();
            info.version = (Asn1Integer)seq.getObjectAt(0);
            Asn1Encodable kekObject = seq.getObjectAt(1);
            KekIdentifier kekid;
            // A null second element or an existing KekIdentifier goes to the else branch and is
            // assigned as is; only a raw Asn1Sequence is decoded here, and any other type is
            // rejected with its class name in the message.
            if (kekObject != null && !(kekObject instanceof KekIdentifier))
            {
                if (!(kekObject instanceof Asn1Sequence))
                {
                    String message = "Invalid KEKIdentifier: ".concat(kekObject.getClass().getName());
                    throw new IllegalArgumentException(message);
                }
                Asn1Sequence kekSeq = (Asn1Sequence)kekObject;
                kekid = new KekIdentifier();
                kekid.keyIdentifier = (Asn1OctetString)kekSeq.getObjectAt(0);
                // After the key identifier come an optional date, an optional other attribute, or both
                int size = kekSeq.size();
                // Size 1 leaves date and other null. Size 2 is told apart by type, so [keyId,
                // time] sets only date while [keyId, attr] sets only other. Size 3 reads date then
                // other; any larger size is rejected.
                if (size != 1)
                {
                    Asn1Encodable otherObject;
                    if (size != 2)
                    {
                        if (size != 3)
                        {
                            throw new IllegalArgumentException("Invalid KEKIdentifier");
                        }
                        // With three elements the middle one must be a GeneralizedTime; a
                        // different type fails this cast with ClassCastException.
                        kekid.date = (Asn1GeneralizedTime)kekSeq.getObjectAt(1);
                        otherObject = kekSeq.getObjectAt(2);
                        kekid.other = OtherKeyAttribute.getInstance(otherObject);
                    }
                    else if (kekSeq.getObjectAt(1) instanceof Asn1GeneralizedTime)
                    {
                        kekid.date = (Asn1GeneralizedTime)kekSeq.getObjectAt(1);
                    }
                    else
                    {
                        otherObject = kekSeq.getObjectAt(1);
                        kekid.other = OtherKeyAttribute.getInstance(otherObject);
                    }
                }
            }
            else
            {
                kekid = (KekIdentifier)kekObject;
            }
            info.kekIdentifier = kekid;
            // Only the algorithm goes through a getInstance conversion; version and encryptedKey
            // are plain casts, so a wrong element type there surfaces as ClassCastException.
            info.keyEncryptionAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(2));
            info.encryptedKey = (Asn1OctetString)seq.getObjectAt(3);
            return info;
        }

        return null;
    }

    /**
     * <pre>
     * KEKRecipientInfo ::= SEQUENCE {
     *   version CMSVersion,
     *   kekid KEKIdentifier,
     *   keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
     *   encryptedKey EncryptedKey }
     * </pre>
     */
    @Override
    public Asn1Primitive toAsn1Primitive()
    {
        Asn1EncodableVector v = new Asn1EncodableVector(4);

        v.add(version);
        v.add(kekIdentifier);
        v.add(keyEncryptionAlgorithm);
        v.add(encryptedKey);

        // bodyLength is set to -1 right after construction, as in the other DER encoders of this
        // package.
        DerSequence seq = new DerSequence(v, 0);
        seq.bodyLength = -1;
        return seq;
    }
}
