/*
 * Pairs a certificate path with an integer, decodes them from a sequence by position and encodes
 * them back as a two-element DER sequence in the same order.
 */
package app.asn1.cms;

import app.asn1.Asn1Encodable;
import app.asn1.Asn1EncodableVector;
import app.asn1.Asn1Integer;
import app.asn1.Asn1Object;
import app.asn1.Asn1Primitive;
import app.asn1.Asn1Sequence;
import app.asn1.DerSequence;
import app.asn1.naming.CertificatePath;

public final class KeyAgreeRecipientIdentifier
    extends Asn1Object
{
    public CertificatePath originator;
    public Asn1Integer keyEncryptionAlgorithm;


    public static KeyAgreeRecipientIdentifier getInstance(
        Asn1Encodable  o)
    {
        // An existing instance is returned as is and null gives null; anything else becomes a
        // sequence whose element 0 goes through CertificatePath.getInstance and whose element 1 is
        // cast to Asn1Integer, failing with ClassCastException on another type.
        if (o instanceof KeyAgreeRecipientIdentifier)
        {
            return (KeyAgreeRecipientIdentifier)o;
        }
        
        if (o != null)
        {
            Asn1Sequence seq = Asn1Sequence.getInstance(o);

            final KeyAgreeRecipientIdentifier identifier = new KeyAgreeRecipientIdentifier();
            identifier.originator = CertificatePath.getInstance(seq.getObjectAt(0));
            identifier.keyEncryptionAlgorithm = (Asn1Integer)seq.getObjectAt(1);
            return identifier;
        }

        return null;
    }

    @Override
    public Asn1Primitive toAsn1Primitive()
    {
        Asn1EncodableVector v = new Asn1EncodableVector(2);

        v.add(originator);
        v.add(keyEncryptionAlgorithm);

        // bodyLength is set to -1 right after construction, matching the other DER encoders here.
        DerSequence seq = new DerSequence(v, 0);
        seq.bodyLength = -1;
        return seq;
    }
}
