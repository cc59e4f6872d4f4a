/*
 * Exposes a COSDictionary as a java.util.Map with String keys, keeping a HashMap of Java values
 * (entries) beside the dictionary it reflects. fromDictionary reads a dictionary into plain Java
 * values. put and remove then write to both sides, turning the String key into a COSName with
 * getPDFName. get, the key and value views and toString read entries, while size, equals and
 * hashCode read the dictionary.
 */
package pdf.cos;

import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSInteger;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.cos.COSString;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class CosDictionaryMap implements Map {
    /**
     * Holds plain values when built by fromDictionary, and the CosConvertible objects themselves
     * when they arrive through put.
     */
    public final HashMap entries;

    /**
     * The reference is stored as given, so put, remove and clear change the caller's dictionary.
     */
    public final COSDictionary dictionary;

    public CosDictionaryMap(HashMap entries, COSDictionary dictionary) {
        this.entries = entries;
        this.dictionary =dictionary;
    }

    @Override 
    public void clear() {
        this.dictionary.clear();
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

    @Override 
    public Set entrySet() {
        // The entry set can't be modified, but keySet and values below are live views of entries;
        // removing through them changes entries only.
        return Collections.unmodifiableSet(this.entries.entrySet());
    }

    @Override 
    public boolean equals(Object o) {
        // Two maps are equal when their dictionaries are equal, whatever entries hold, and
        // hashCode uses the same dictionary, so the two agree. A plain Map with the same content
        // is never equal.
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

    @Override 
    public Object put(Object key, Object value) {
        // The key must be a String and the value a CosConvertible; a failed cast throws before
        // anything is written. The dictionary stores the COS form, entries stores the original
        // value, and the previous value from entries is returned.
        String p=(String) key;
        CosConvertible cosvalue=(CosConvertible) value;
        COSName name= COSName.getPDFName(p);
        final COSBase cosObject = cosvalue.toCosBase() ;
        this.dictionary.setItem(name,cosObject );
        return this.entries.put(key, value);
    }

    @Override 
    public void putAll(Map m) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override 
    public Object remove(Object key) {
        // A non-String key throws ClassCastException here instead of returning null.
        COSName name= COSName.getPDFName((String) key);
        this.dictionary.removeItem(name);
        return this.entries.remove(key);
    }

    @Override 
    public int size() {
        // The count comes from the dictionary, so isEmpty also follows the dictionary rather than
        // entries.
        return this.dictionary.size();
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
     * Returns null for null input. Keys are stored as key.getName(). Values convert as follows: COSString
     * through getString(), COSInteger narrowed to int, com.tom_roush.pdfbox.cos.COSFloat to float and com.tom_roush.pdfbox.cos.COSBoolean to Boolean. Any other value type
     * throws IOException, and no map is returned.
     */
    public static CosDictionaryMap fromDictionary(COSDictionary dic) throws IOException {
        if (dic != null) {
            HashMap result = new HashMap();
            for (COSName key : (Set<COSName>) dic.keySet()) {
                // getDictionaryObject resolves indirect references; a null result matches none of
                // the branches below and leads to the IOException.
                COSBase cosValue = dic.getDictionaryObject(key);
                Object javaValue = null;
                if (cosValue instanceof COSString) {
                    javaValue = ((COSString) cosValue).getString();
                } else if (cosValue instanceof COSInteger) {
                    javaValue = ((COSInteger) cosValue).intValue();
                } else if (cosValue instanceof COSName) {
                    javaValue = ( (COSName)cosValue).getName();
                } else if (cosValue instanceof com.tom_roush.pdfbox.cos.COSFloat) {
                    javaValue = ( (com.tom_roush.pdfbox.cos.COSFloat)cosValue).floatValue();
                } else if (cosValue instanceof com.tom_roush.pdfbox.cos.COSBoolean) {
                    javaValue = ((com.tom_roush.pdfbox.cos.COSBoolean)cosValue).getValue()? Boolean.TRUE : Boolean.FALSE;
                } else {
                    throw new IOException("Error:unknown type of object to convert:" + cosValue);
                }
                // The key is the String from getName, so later get and containsKey calls take
                // String keys.
                result.put(key.getName(), javaValue);
            }
            // The map keeps dic itself, so later put and remove change the dictionary that was
            // read.
            return new CosDictionaryMap(result, dic);
        }
        return null;
    }

}
