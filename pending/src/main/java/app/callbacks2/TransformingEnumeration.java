/*
 * Adapts an Enumeration by transforming each element as it is handed out, with the transformation
 * picked by a mode fixed at construction. Mode 0 copies maps, and any mode other than 0 or 1
 * passes elements to ElementMapper.map; hasMoreElements simply asks the source in every mode.
 */
package app.callbacks2;

import transforms.ElementMapper;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class TransformingEnumeration implements Enumeration {

    public final Enumeration source;
    public final int mode;

    /**
     * Walks the entries of the given BucketName in mode 0, so each element handed out is a fresh
     * map copy.
     */
    public TransformingEnumeration(BucketName bucketName) {
        this.mode = 0;
        this.source = Collections.enumeration(bucketName.entries);
    }

    public TransformingEnumeration(Enumeration enumeration, int i) {
        this.mode = i;
        this.source = enumeration;
    }

    @Override
    public final Object nextElement() {
        switch (this.mode) {
            case 0:
                Object nextElement = this.source.nextElement();
                // The copy is shallow: callers may add or remove keys without touching the source
                // map, but they share its values.
                HashMap hashMap = new HashMap();
                hashMap.putAll((Map) nextElement);
                return hashMap;
            case 1:
                return ((org.apache.commons.logging.impl.b_2) this.source.nextElement()).a.get();
            default:
                return ElementMapper.map(this.source.nextElement());
        }
    }

    @Override
    public final boolean hasMoreElements() {
        switch (this.mode) {
            case 0:
                return this.source.hasMoreElements();
            case 1:
                return this.source.hasMoreElements();
            default:
                return this.source.hasMoreElements();
        }
    }
}
