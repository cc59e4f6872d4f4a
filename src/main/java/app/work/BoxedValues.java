/*
 * Static helpers that box float, int and long values, plus two shared m_2 fields: one fixed at
 * class load, one mutable and initially null.
 */
package app.work;

import androidx.work.impl.model.m_2;

public abstract class BoxedValues {
    public static m_2 currentSpec = null;
    public static final m_2 workSpec = new m_2(15, null, null, null);

    public static final Float boxFloat(float primitiveFloat) {
        // A new wrapper is created on each call, so results must be compared with equals, not ==.
        return new Float(primitiveFloat);
    }

    public static final Integer boxInt(int primitiveInt) {
        return new Integer(primitiveInt);
    }

    public static final Long boxLong(long primitiveLong) {
        return new Long(primitiveLong);
    }
}
