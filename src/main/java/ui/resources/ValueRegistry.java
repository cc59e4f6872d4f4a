/*
 * Holds one shared static HashMap, created empty with initial capacity 0.
 */
package ui.resources;

import java.util.HashMap;

public abstract class ValueRegistry {
    public static final HashMap cache = new HashMap(0);
}
