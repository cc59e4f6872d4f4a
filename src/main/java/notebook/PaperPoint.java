/*
 * Immutable point with x, y, z and an angle, as built by SurfaceGrid.pointAt, with value equality.
 */
package notebook;

import app.util.Helpers;

public final class PaperPoint {
    public final double angle;
    public final double x;
    public final double y;
    public final double z;

    public PaperPoint(double x, double y, double z, double angle) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.angle = angle;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PaperPoint)) {
        	return false;
		}
		PaperPoint paperPoint = (PaperPoint) obj;
		// Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which keeps
		// equals consistent with Double.hashCode.
		if (Double.compare(this.x, paperPoint.x) != 0) {
			return false;
		}
		if (Double.compare(this.y, paperPoint.y) != 0) {
			return false;
		}
		if (Double.compare(this.z, paperPoint.z) != 0) {
			return false;
		}
		return Double.compare(this.angle, paperPoint.angle) == 0;
	}

	@Override
	public final int hashCode() {
		// Hashes x first and scales it by 31, folds in y and then z through Helpers.hashDouble,
		// and adds angle's hash last.
		return Double.hashCode(this.angle) + Helpers.hashDouble(this.z, Helpers.hashDouble(this.y, Double.hashCode(this.x) * 31, 31), 31);
	}

	@Override
	public final String toString() {
		return "PaperPoint(x=" + this.x + ", y=" + this.y + ", z=" + this.z + ", angle=" + this.angle + ")";
	}
}
