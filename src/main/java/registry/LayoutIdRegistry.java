package registry;

import java.util.HashMap;

/**
 * The rich-text library module's data-binding tag lookup ("layout/NAME_0" to layout id). The module
 * has no data-bound layouts of its own, so the map is empty and getLayoutId answers 0.
 */
public final class LayoutIdRegistry {
    public static final HashMap<String, Integer> ids = new HashMap<>(0);

    private LayoutIdRegistry() {
    }
}
