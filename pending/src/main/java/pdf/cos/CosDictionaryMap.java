package pdf.cos;

import ae.b_2;
import ae.d_2;
import ae.i_2;
import ae.j_2;
import ae.r_2;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A String-keyed map whose writes also go to a backing dictionary, while reads come from entries.
 */
public final class CosDictionaryMap implements Map {
    public final HashMap entries;

    public final d_2 dictionary;

    public CosDictionaryMap(HashMap entries, d_2 dictionary) {
        this.entries = entries;
        this.dictionary =dictionary;
    }

    @Override 
    public void clear() {
        this.dictionary.b.clear();
        this.entries.clear();
    }

    @Override 
    public boolean containsKey(Object key) {
        return this.entries.containsKey(key);
    }

    @Override 
    public boolean containsValue(Object value) {
        return this.entries.containsValue(value);
    }

    /**
     * The returned set is read-only; changes through it throw UnsupportedOperationException.
     */
    @Override 
    public Set entrySet() {
        return Collections.unmodifiableSet(this.entries.entrySet());
    }

    /**
     * Equality and hashCode both follow the dictionary, so the two stay consistent with each
     * other.
     */
    @Override 
    public boolean equals(Object o) {
        if (o instanceof CosDictionaryMap) {
            CosDictionaryMap otherMap = (CosDictionaryMap) o;
            return otherMap.dictionary.equals(this.dictionary);
        }
        return false;

    }

    @Override 
    public Object get(Object key) {
        return this.entries.get(key);
    }

    @Override 
    public int hashCode() {
        return this.dictionary.hashCode();
    }

    @Override 
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override 
    public Set keySet() {
        return this.entries.keySet();
    }

    /**
     * The key must be a String and the value CosConvertible, or the cast throws. The dictionary is
     * written before entries.
     */
    @Override 
    public Object put(Object key, Object value) {
        String p=(String) key;
        CosConvertible cosvalue=(CosConvertible) value;
        j_2 name= j_2.j(p);
        final b_2 cosObject = cosvalue.toCosBase() ;
        this.dictionary.R(name,cosObject );
        return this.entries.put(key, value);
    }

    @Override 
    public void putAll(Map m) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override 
    public Object remove(Object key) {
        j_2 name= j_2.j((String) key);
        this.dictionary.L(name);
        return this.entries.remove(key);
    }

    /**
     * Counts the dictionary, not entries; the two agree while every change goes through put,
     * remove or clear.
     */
    @Override 
    public int size() {
        return this.dictionary.b.size();
    }

    @Override
    public String toString() {
        return this.entries.toString();
    }

    @Override 
    public Collection values() {
        return this.entries.values();
    }

    /**
     * Returns null for null input. Keys are stored as key.b. Values convert as follows: r_2
     * through j(), i_2 narrowed to int, ae.f to float and ae.c_2 to Boolean. Any other value type
     * throws IOException, and no map is returned.
     */
    public static CosDictionaryMap fromDictionary(d_2 dic) throws IOException {
        if (dic != null) {
            HashMap result = new HashMap();
            for (j_2 key : (Set<j_2>) dic.b.keySet()) {
                b_2 cosValue = dic.u(key);
                Object javaValue = null;
                if (cosValue instanceof r_2) {
                    javaValue = ((r_2) cosValue).j();
                } else if (cosValue instanceof i_2) {
                    javaValue = (int) ((i_2) cosValue).b;
                } else if (cosValue instanceof j_2) {
                    javaValue = ( (j_2)cosValue).b;
                } else if (cosValue instanceof ae.f) {
                    javaValue = ( (ae.f)cosValue).b.floatValue();
                } else if (cosValue instanceof ae.c_2) {
                    javaValue = ((ae.c_2)cosValue).b? Boolean.TRUE : Boolean.FALSE;
                } else {
                    throw new IOException("Error:unknown type of object to convert:" + cosValue);
                }
                result.put(key.b, javaValue);
            }
            return new CosDictionaryMap(result, dic);
        }
        return null;
    }

}
