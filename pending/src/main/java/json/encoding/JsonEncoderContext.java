/*
 * Writes Java values as JSON through an android.util.JsonWriter wrapped around the given Writer.
 * encodeValue chooses a form by type: nulls, numbers, arrays, collections and String-keyed maps
 * are written directly and recursively. Other classes are looked up in two caller-supplied maps:
 * object encoders fill a JSON object through the add methods, and value encoders write one bare
 * value through valueString or valueBoolean. Encoders receive this same context, so everything
 * they write goes to the same writer.
 */
package json.encoding;

import android.util.Base64;
import android.util.JsonWriter;

import com.google.firebase.encoders.EncodingException;

import encoders.Encoder;
import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;
import encoders.TypedValueEncoder;
import encoders.ValueEncoderContext;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class JsonEncoderContext implements ObjectEncoderContext, ValueEncoderContext {
    /**
     * checkOpen throws only when this is false; it is final and set to true.
     */
    public final boolean active = true;
    /**
     * Keyed by exact runtime class, because encodeValue looks up obj.getClass(). A subclass
     * therefore does not pick up its parent's encoder.
     */
    public final HashMap objectEncoders;
    /**
     * Uses the same exact-class lookup, and is consulted only after objectEncoders has no match.
     */
    public final HashMap valueEncoders;
    public final MapEntryEncoder fallbackEncoder;
    /**
     * When true, encodeField drops a null field entirely, name included; when false, it writes the
     * name followed by JSON null.
     */
    public final boolean ignoreNullValues;
    public final JsonWriter writer;

    public JsonEncoderContext(Writer writer2, HashMap hashMap, HashMap hashMap2, MapEntryEncoder mapEntryEncoder, boolean z) {
        this.writer = new JsonWriter(writer2);
        this.objectEncoders = hashMap;
        this.valueEncoders = hashMap2;
        this.fallbackEncoder = mapEntryEncoder;
        this.ignoreNullValues = z;
    }

    @Override // encoders.ObjectEncoderContext
    public final ObjectEncoderContext add(FieldDescriptor fieldDescriptor, Object obj) throws IOException {
        encodeField(obj, fieldDescriptor.name);
        return this;
    }

    @Override // encoders.ObjectEncoderContext
    public final ObjectEncoderContext addBoolean(FieldDescriptor fieldDescriptor, boolean z) throws IOException {
        // The name is written before the value because JsonWriter pairs each name in an open
        // object with the next value written.
        String str = fieldDescriptor.name;
        checkOpen();
        JsonWriter jsonWriter = this.writer;
        jsonWriter.name(str);
        checkOpen();
        jsonWriter.value(z);
        return this;
    }

    @Override // encoders.ObjectEncoderContext
    public final ObjectEncoderContext addLong(FieldDescriptor fieldDescriptor, long j) throws IOException {
        String str = fieldDescriptor.name;
        checkOpen();
        JsonWriter jsonWriter = this.writer;
        jsonWriter.name(str);
        checkOpen();
        jsonWriter.value(j);
        return this;
    }

    @Override // encoders.ObjectEncoderContext
    public final ObjectEncoderContext addInt(FieldDescriptor fieldDescriptor, int i) throws IOException {
        String str = fieldDescriptor.name;
        checkOpen();
        JsonWriter jsonWriter = this.writer;
        jsonWriter.name(str);
        checkOpen();
        jsonWriter.value(i);
        return this;
    }

    @Override // encoders.ObjectEncoderContext
    public final ObjectEncoderContext addDouble(FieldDescriptor fieldDescriptor, double d) throws IOException {
        String str = fieldDescriptor.name;
        checkOpen();
        JsonWriter jsonWriter = this.writer;
        jsonWriter.name(str);
        checkOpen();
        jsonWriter.value(d);
        return this;
    }

    @Override // encoders.ValueEncoderContext
    public final ValueEncoderContext valueString(String str) throws IOException {
        checkOpen();
        this.writer.value(str);
        return this;
    }

    @Override // encoders.ValueEncoderContext
    public final ValueEncoderContext valueBoolean(boolean z) throws IOException {
        checkOpen();
        this.writer.value(z);
        return this;
    }

    /**
     * Tests types in a fixed order: null, Number, array, Collection, Map, registered object
     * encoder, registered value encoder, Enum, then fallbackEncoder. The order decides the output.
     * For example, a Collection class that also has a registered object encoder is still written
     * as an array.
     */
    public final JsonEncoderContext encodeValue(Object obj) throws IOException {
        JsonWriter jsonWriter2 = this.writer;
        if (obj == null) {
            jsonWriter2.nullValue();
        } else {
            boolean z2 = obj instanceof Number;
            int i = 0;
            if (z2) {
                jsonWriter2.value((Number) obj);
            } else if (obj.getClass().isArray()) {
                if (obj instanceof byte[]) {
                    byte[] bArr = (byte[]) obj;
                    checkOpen();
                    // A byte[] becomes one Base64 string rather than an array of numbers. Flag 2
                    // is Base64.NO_WRAP, so the string has no line breaks; the bytes {1,2,3}
                    // become "AQID".
                    jsonWriter2.value(Base64.encodeToString(bArr, 2));
                } else {
                    jsonWriter2.beginArray();
                    int i2 = 0;
                    if (obj instanceof int[]) {
                        for (int i3 : (int[]) obj) {
                            // Int elements are widened to long, which writes the same number text.
                            jsonWriter2.value((long) i3);
                        }
                    } else if (obj instanceof long[]) {
                        long[] jArr = (long[]) obj;
                        int length = jArr.length;
                        while (i2 < length) {
                            long j = jArr[i2];
                            checkOpen();
                            jsonWriter2.value(j);
                            i2++;
                        }
                    } else if (obj instanceof double[]) {
                        for (double d : (double[]) obj) {
                            jsonWriter2.value(d);
                        }
                    } else if (obj instanceof boolean[]) {
                        for (boolean z3 : (boolean[]) obj) {
                            jsonWriter2.value(z3);
                        }
                    } else if (obj instanceof Number[]) {
                        // Boxed numbers go back through encodeValue, so a null element becomes
                        // JSON null rather than failing.
                        for (Number number : (Number[]) obj) {
                            encodeValue(number);
                        }
                    } else {
                        // Any other object array, including a nested array, is encoded element by
                        // element through encodeValue.
                        Object[] objArr = (Object[]) obj;
                        int length2 = objArr.length;
                        while (i < length2) {
                            encodeValue(objArr[i]);
                            i++;
                        }
                    }
                    jsonWriter2.endArray();
                }
            } else if (obj instanceof Collection) {
                Collection collection = (Collection) obj;
                jsonWriter2.beginArray();
                for (Object obj2 : collection) {
                    encodeValue(obj2);
                }
                jsonWriter2.endArray();
            } else if (obj instanceof Map) {
                Map map = (Map) obj;
                jsonWriter2.beginObject();
                // Each entry becomes a field named by its key through encodeField, so null values
                // follow ignoreNullValues.
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    Object key = entry.getKey();
                    try {
                        encodeField(entry.getValue(), (String) key);
                    } catch (ClassCastException e) {
                        // A non-String key makes the cast fail, and that failure is reported as an
                        // EncodingException naming the key and its class.
                        throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), e);
                    }
                }
                jsonWriter2.endObject();
            } else {
                Class<?> cls = obj.getClass();
                Encoder encoder2 = (ObjectEncoder) this.objectEncoders.get(cls);
                if (encoder2 != null) {
                    // The object encoder writes only fields; this method opens and closes the
                    // surrounding JSON object around them.
                    jsonWriter2.beginObject();
                    encoder2.encode(obj, this);
                    jsonWriter2.endObject();
                } else {
                    Class<?> cls2 = obj.getClass();
                    Encoder encoder3 = (TypedValueEncoder) this.valueEncoders.get(cls2);
                    if (encoder3 != null) {
                        // A value encoder writes a single bare value, with no object braces around
                        // it.
                        encoder3.encode(obj, this);
                    } else if (obj instanceof Enum) {
                        // An enum implementing NumberedEnum is written as its number; any other
                        // enum is written as its constant name, so a constant RED becomes "RED".
                        if (obj instanceof NumberedEnum) {
                            int number2 = ((NumberedEnum) obj).getNumber();
                            checkOpen();
                            jsonWriter2.value((long) number2);
                        } else {
                            String name = ((Enum) obj).name();
                            checkOpen();
                            jsonWriter2.value(name);
                        }
                    } else {
                        // A type that matches none of the branches above is handed to
                        // fallbackEncoder after an object has been opened.
                        jsonWriter2.beginObject();
                        this.fallbackEncoder.encode(obj, this);
                        throw null;
                    }
                }
            }
        }
        return this;
    }

    /**
     * With ignoreNullValues true, encodeField(null, "a") writes nothing at all. With it false, the
     * output gains "a":null.
     */
    public final JsonEncoderContext encodeField(Object obj, String str) throws IOException {
        if (this.ignoreNullValues) {
            if (obj == null) {
                return this;
            }
            checkOpen();
            this.writer.name(str);
            encodeValue(obj);
        } else {
            checkOpen();
            this.writer.name(str);
            if (obj == null) {
                this.writer.nullValue();
            } else {
                encodeValue(obj);
            }
        }
        return this;
    }

    /**
     * Called before writes, and throws IllegalStateException when active is false. Because active
     * is final and true, every call here returns normally.
     */
    public final void checkOpen() {
        if (!this.active) {
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }
}
