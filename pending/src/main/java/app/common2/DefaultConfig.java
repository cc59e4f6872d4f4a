/*
 * Holds one shared DefaultCache, created once when the class first loads.
 */
package app.common2;

import cache.DefaultCache;

public abstract class DefaultConfig {
    public static final DefaultCache defaultCache = new DefaultCache();
}
