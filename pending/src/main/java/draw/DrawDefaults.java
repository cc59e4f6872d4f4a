/*
 * Holds the default density object, with density and font scale both 1.0.
 */
package draw;

public abstract class DrawDefaults {
    public static final unit.CloudJsonParser DEFAULT_SIZE = new unit.CloudJsonParser(1.0f, 1.0f);
}
