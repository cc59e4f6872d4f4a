/*
 * Holds a 25×29 grid with four values per cell for one flex and tilt, and maps a point on a
 * width×height page to a PaperPoint by bilinear interpolation.
 */
package notebook;

import app.util6.ArchiveUtils;

public final class SurfaceGrid {
	public final double flex;
	public final double[] grid;
	public final double tilt;

	public SurfaceGrid(double flex, double tilt, double[] grid) {
		this.flex = flex;
		this.tilt = tilt;
		this.grid = grid;
	}

	// Bilinear interpolation of one component between two grid rows.
	public static final double interpolate(SurfaceGrid surfaceGrid, int row, double columnFraction, int nextRow, double rowFraction, int component) {
		double[] grid = surfaceGrid.grid;
		// row and nextRow are flat indexes of a cell's first value, and +4 moves one column right.
		double topStart = grid[row + component];
		double top = ((grid[(row + 4) + component] - topStart) * columnFraction) + topStart;
		double bottomStart = grid[nextRow + component];
		return ((((grid[(nextRow + 4) + component] - bottomStart) * columnFraction) + bottomStart) - top) * rowFraction + top;
	}

	public final PaperPoint pointAt(double x, double y, double width, double height) {
		double flex = this.flex;
		if (flex == 0.0d) {
			// At flex 0 the point stays flat, and at flex 1 x is mirrored with angle π; neither
			// case reads the empty grid.
			return new PaperPoint(x, y, 0.0d, 0.0d);
		}
		if (flex == 1.0d) {
			return new PaperPoint(-x, y, 0.0d, Math.PI);
		}
		double column = ArchiveUtils.coerceInDouble(x / width, 0.0d, 1.0d) * 28.0d;
		double row = ArchiveUtils.coerceInDouble(y / height, 0.0d, 1.0d) * 24.0d;
		// Cells are capped at 27 and 23, so an edge point uses the last cell with fraction 1; x =
		// width gives column 28, cell 27, fraction 1.
		int min = Math.min(27, (int) column);
		int min2 = Math.min(23, (int) row);
		double rowFraction = row - ((double) min2);
		int i3 = ((min2 * 29) + min) * 4;
		// 116 = 29 columns × 4 values, the same column one row down.
		int i4 = i3 + 116;
		double columnFraction = column - ((double) min);
		// Components 0 and 2 scaled by width give x and z, component 1 scaled by width is added to
		// y, and component 3 is the angle, left unscaled.
		return new PaperPoint(interpolate(this, i3, columnFraction, i4, rowFraction, 0) * width, (interpolate(this, i3, columnFraction, i4, rowFraction, 1) * width) + y, interpolate(this, i3, columnFraction, i4, rowFraction, 2) * width, interpolate(this, i3, columnFraction, i4, rowFraction, 3));
	}
}
