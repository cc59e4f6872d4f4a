/*
 * Holds a fixed table of six integer ids in ATTR_IDS.
 */
package app.shadow;

public abstract class ShadowAttributes {
    public static final int[] ATTR_IDS = {2130969883, 2130969884, 2130969885, 2130969886, 2130969887, 2130969888};
}
