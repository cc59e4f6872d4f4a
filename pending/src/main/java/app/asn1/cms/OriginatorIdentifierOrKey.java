/*
 * Encodes one of two alternatives: the key-agree identifier as its own encoding, or the subject
 * key identifier under implicit tag [0].
 */
package app.asn1.cms;

import app.asn1.Asn1Choice;
import app.asn1.Asn1Object;
import app.asn1.Asn1Primitive;
import app.asn1.DerTaggedObject;

public final class OriginatorIdentifierOrKey
    extends Asn1Object
    implements Asn1Choice
{
    public SubjectKeyIdentifier    subjectKeyId;
    public KeyAgreeRecipientIdentifier originatorKey;

    @Override
    public Asn1Primitive toAsn1Primitive()
    {
        // originatorKey takes precedence when both fields are set.
        if (originatorKey != null)
        {
            return originatorKey.toAsn1Primitive();
        }
        else
        {
            return new DerTaggedObject(false, 0, subjectKeyId);
        }
    }
}
