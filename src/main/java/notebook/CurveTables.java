/*
 * Fills two 17-entry tables once at class load. KNOTS runs from -1 to 0 in quarters, then to 1 in
 * twelfths.
 */
package notebook;

public abstract class CurveTables {
	public static final double[] KNOTS = new double[17];
	public static final double[] EASED_KNOTS;

	static {
		int i = 0;
		for (int i2 = 0; i2 < 17; i2++) {
			KNOTS[i2] = i2 <= 4 ? ((double) (i2 - 4)) / 4.0d : ((double) (i2 - 4)) / 12.0d;
		}
		EASED_KNOTS = new double[17];
		while (i < 17) {
			double d = KNOTS[i];
			// Negative knots rise from 0 at -1 to 1 at 0, and the others fall as (1-d)^3 back to 0
			// at 1.
			EASED_KNOTS[i] = d < 0.0d ? 1.0d - ((d * d) * (3.0d + (2.0d * d))) : Math.pow(1.0d - d, 3.0d);
			i++;
		}
	}
}
