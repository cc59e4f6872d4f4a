/*
 * Parses and re-encodes a content-type object identifier followed by optional content under
 * explicit tag [0]. The constructor checks the sequence shape and records whether the input was
 * anything other than a DlSequence. toAsn1Primitive uses that flag to pick BER or DL objects for
 * both the tag and the outer sequence, so a parsed value is written back in the same length style
 * it arrived in.
 */
package app.asn1.cms;

import app.asn1.Asn1EncodableVector;
import app.asn1.Asn1Object;
import app.asn1.Asn1ObjectIdentifier;
import app.asn1.Asn1Primitive;
import app.asn1.Asn1Sequence;
import app.asn1.Asn1TaggedObject;
import app.asn1.BerSequence;
import app.asn1.BerTaggedObject;
import app.asn1.DlSequence;
import app.asn1.DlTaggedObject;

public final class ContentInfo2
    extends Asn1Object
    implements ProtocolConstants
{
    public final Asn1ObjectIdentifier       contentType;
    public final Asn1Primitive content;
    public final boolean         indefinite;

    /**
     * Null input gives null rather than an exception; anything else is turned into a sequence by
     * Asn1Sequence.getInstance and then checked by the constructor.
     */
    public static ContentInfo2 getInstance(
        Asn1Primitive  obj)
    {
        if (obj != null)
        {
            return new ContentInfo2(Asn1Sequence.getInstance(obj));
        }

        return null;
    }

    public ContentInfo2(
        Asn1Sequence  seq)
    {
        // Only a bare content type (size 1) or a type plus content (size 2) is accepted; an empty
        // or longer sequence fails here.
        if (seq.size() < 1 || seq.size() > 2)
        {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }

        this.contentType = (Asn1ObjectIdentifier)seq.getObjectAt(0);

        if (seq.size() > 1)
        {
            Asn1TaggedObject tagged = (Asn1TaggedObject)seq.getObjectAt(1);
            // The content must sit under explicit tag [0]; an implicit tag or any other tag number
            // is rejected.
            if (!tagged.isExplicit() || tagged.tagNo != 0)
            {
                throw new IllegalArgumentException("Bad tag for 'content'");
            }

            content = tagged.getBaseObject();
        } 
        else
        {
            content = null;
        }
        // Any sequence that is not an instance of DlSequence marks the value as indefinite, and
        // that flag decides the encoding style in toAsn1Primitive.
        indefinite = !(seq instanceof DlSequence);
    }

    @Override
    public Asn1Primitive toAsn1Primitive()
    {
        /*
         * ContentInfo ::= SEQUENCE {
         *          contentType ContentType,
         *          content
         *          [0] EXPLICIT ANY DEFINED BY contentType OPTIONAL }
         */
        Asn1EncodableVector v = new Asn1EncodableVector(2);

        v.add(contentType);

        if (content != null)
        {
            if (indefinite)
            {
                // An indefinite value keeps the BER form for the tag as well, so the inner and
                // outer length styles match.
                v.add(new BerTaggedObject(true, 0, content));
            }
            else
            {
                v.add(new DlTaggedObject(true, 0, content));
            }
        }

        if (indefinite)
        {
            BerSequence seq = new BerSequence(v);
            // bodyLength is set to -1 only on the BER branch; the DL branch below leaves it
            // untouched.
            seq.bodyLength  = -1;
            return seq;
        }
        return new DlSequence(v);
    }
}
