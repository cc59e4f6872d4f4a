/*
 * A static table of ten color ids; the array's elements can still be reassigned.
 */
package app.progress3;

public abstract class SpinnerColors {
    public static final int[] colorIds = {2130969614, 2130969615, 2130969616, 2130969617, 2130969618, 2130970094, 2130970096,
            2130970097, 2130970098, 2130970099};
}
