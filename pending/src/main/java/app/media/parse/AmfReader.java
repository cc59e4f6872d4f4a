/*
 * Decodes typed values from a ParsableByteArray by switching on a numeric type code. Objects,
 * mixed arrays and arrays call back into readAmfValue for each element, so nested values are read
 * depth-first from one shared buffer position. Unsupported codes yield null, and the containers
 * drop null values instead of storing them. initialCapacity limits how much the counted containers
 * preallocate.
 */
package app.media.parse;

import androidx.media3.common.util.ParsableByteArray;

import china.user.TypedHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class AmfReader extends TypedHolder {

    /**
     * Returns a Double, Boolean, String, HashMap, ArrayList or Date depending on type; any code
     * other than 0–3, 8, 10 and 11 returns null without reading anything more.
     */
    public static Serializable readAmfValue(int type, ParsableByteArray data) {
        if (type == 0) {
            // Number
            return Double.longBitsToDouble(data.t());
        } else if (type == 1) {
            // Boolean
            return data.z() == 1;
        } else if (type == 2) {
            // String
            return readAmfString(data);
        } else if (type == 3) {
            // Object, ends at value type 9
            HashMap amfData = new HashMap();
            // Only value type 9 ends the object, and the key read just before it is discarded; a
            // repeated key replaces the earlier entry in the map.
            while (true) {
                String key = readAmfString(data);
                int valueType = data.z();
                if (valueType == 9) {
                    return amfData;
                }
                Serializable value = readAmfValue(valueType, data);
                if (value != null) {
                    amfData.put(key, value);
                }
            }
        } else if (type == 8) {
            // Mixed array
            return readEcmaArray(data);
        } else if (type == 10) {
            // Array
            int count = data.D();
            // Only the preallocated size is clamped; the loop still runs the full count times.
            ArrayList amfData = new ArrayList(initialCapacity(count, data));
            for (int i = 0; i < count; i++) {
                int valueType = data.z();
                Serializable value = readAmfValue(valueType, data);
                if (value != null) {
                    amfData.add(value);
                }
            }
            return amfData;
        } else if (type == 11) {
            // Date
            long dateTimeMs = (long) Double.longBitsToDouble(data.t());
            // The cast truncates the double toward zero, so 1234.9 becomes 1234 milliseconds since
            // the epoch.
            Date date = new Date(dateTimeMs);
            data.N(2); // Time zone.
            return date;
        } else {
            // Type not supported.
            return null;
        }
    }

    /**
     * Unlike an object, the entry count is read first and no end marker is looked for, so exactly
     * count entries are read.
     */
    public static HashMap readEcmaArray(ParsableByteArray data) {
        int count = data.D();
        HashMap amfData = new HashMap(initialCapacity(count, data));
        for (int i = 0; i < count; i++) {
            String key = readAmfString(data);
            int valueType = data.z();
            Serializable value = readAmfValue(valueType, data);
            if (value != null) {
                amfData.put(key, value);
            }
        }
        return amfData;
    }

    private static int initialCapacity(int count, ParsableByteArray data) {
        // Every entry takes at least one byte, so the buffer bounds the entry count.
        int remaining = data.a.length - data.b;
        // For example, a count of 1000 with 12 bytes left gives 12, and a negative count gives 0,
        // which the collection constructors would otherwise reject.
        return Math.max(0, Math.min(count, remaining));
    }

    public static String readAmfString(ParsableByteArray data) {
        int length = data.G();
        int stringOffset = data.b;
        data.N(length);
        return new String(data.a, stringOffset, length);
    }

    public long[] offsets;
    public long[] timesUs;
    public long durationUs;

    public AmfReader(int type, Object obj) {
        super(type, obj);
    }

}
