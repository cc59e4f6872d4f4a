/*
 * Writes one bare value into a ValueEncoderContext. Mode 0 treats the object as a String and calls
 * valueString; any other mode treats it as a Boolean and calls valueBoolean.
 */
package json.encoding;

import encoders.TypedValueEncoder;
import encoders.ValueEncoderContext;

import java.io.IOException;

public final class ValueEncoder implements TypedValueEncoder {
    public final int mode;

    @Override // encoders.Encoder
    public final void encode(Object obj, Object obj2) throws IOException {
        int i = this.mode;
        Object obj3 = obj;
        Object obj4 = obj2;
        switch (i) {
            case 0:
                ((ValueEncoderContext) obj4).valueString((String) obj3);
                return;
            default:
                ((ValueEncoderContext) obj4).valueBoolean(((Boolean) obj3).booleanValue());
                return;
        }
    }

    public ValueEncoder(int i) {
        this.mode = i;
    }
}
