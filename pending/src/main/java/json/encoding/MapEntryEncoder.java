/*
 * Built with mode 1, it encodes a Map.Entry as an object with two fields, the KEY and VALUE
 * descriptors from MapEntryFields. Built with any other mode, it rejects every object with an
 * EncodingException naming the object's canonical class. JsonEncoderContext holds one of these as
 * its fallback.
 */
package json.encoding;

import com.google.firebase.encoders.EncodingException;

import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;
import proto.MapEntryFields;

import java.io.IOException;
import java.util.Map;

public final class MapEntryEncoder implements ObjectEncoder {
    public final int mode;

    @Override // encoders.ObjectEncoder
    public final void encode(Object obj, Object obj2) throws IOException {
        int i = this.mode;
        Object obj3 = obj;
        switch (i) {
            case 0:
                throw new EncodingException("Couldn't find encoder for type " + obj3.getClass().getCanonicalName());
            case 1:
                Map.Entry entry = (Map.Entry) obj3;
                ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj2;
                // Both fields go through the context's add, so the key and value are themselves
                // encoded according to their types.
                objectEncoderContext.add(MapEntryFields.KEY, entry.getKey());
                objectEncoderContext.add(MapEntryFields.VALUE, entry.getValue());
                return;
            default:
                throw new EncodingException("Couldn't find encoder for type " + obj3.getClass().getCanonicalName());
        }
    }

    public MapEntryEncoder(int i) {
        this.mode = i;
    }
}
