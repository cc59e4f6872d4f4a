/*
 * Holds five fixed int arrays, which the static initializer builds once when the class is first
 * used. The class is abstract and has no other members, so it serves only as a holder for these
 * constants.
 */
package ui.resources;

public abstract class AttrIds {
    /**
     * calendarAttrs has 29 entries, listAttrs has 11, and the primary, secondary and tertiary
     * arrays have one each. Within each array the values rise in order.
     */
    public static final int[] calendarAttrs;
    public static final int[] listAttrs;
    public static final int[] primaryAttrs;
    public static final int[] secondaryAttrs;
    public static final int[] tertiaryAttrs;

    static {
        primaryAttrs = new int[]{2130968629};
        secondaryAttrs = new int[]{2130968626};
        tertiaryAttrs = new int[]{2130969074};
        listAttrs = new int[]{
                2130969092,
                2130969161,
                2130969229,
                2130969230,
                2130969231,
                2130969232,
                2130969327,
                2130969355,
                2130969876,
                2130969877,
                2130970418
        };
        // The last twenty entries climb by exactly one each, while the first nine have gaps
        // between them.
        calendarAttrs = new int[]{
                2130969258,
                2130969261,
                2130969264,
                2130969265,
                2130969272,
                2130969275,
                2130969305,
                2130969306,
                2130969308,
                2130969890,
                2130969891,
                2130969892,
                2130969893,
                2130969894,
                2130969895,
                2130969896,
                2130969897,
                2130969898,
                2130969899,
                2130969900,
                2130969901,
                2130969902,
                2130969903,
                2130969904,
                2130969905,
                2130969906,
                2130969907,
                2130969908,
                2130969909
        };
    }
}
