/*
 * Builds the SurfaceGrid for a flex and tilt and keeps one per thread, rebuilding only when the
 * clamped inputs change.
 */
package notebook;

import app.util6.ArchiveUtils;

public abstract class SurfaceCache {
    public static final ThreadLocal<SurfaceGrid> cache = new ThreadLocal<>();

    public static SurfaceGrid surfaceAt(double flex, double tilt) {
        double coerceIn = ArchiveUtils.coerceInDouble(flex, 0.0d, 1.0d);
        double coerceIn2 = ArchiveUtils.coerceInDouble(tilt, -1.0d, 1.0d);
        SurfaceGrid surfaceGrid = cache.get();
        // The cache is keyed on clamped values, so flex 1.3 and 2.0 both map to 1.0 and share an
        // entry.
        if (surfaceGrid != null && surfaceGrid.flex == coerceIn && surfaceGrid.tilt == coerceIn2) {
            return surfaceGrid;
        }
        // Touching the table makes sure the surface data has been loaded.
        double[] params = FlexPaperSurface.params;
        // At flex 0 or 1 the grid stays empty, because pointAt handles both ends without reading
        // it.
        if (coerceIn == 0.0d || coerceIn == 1.0d) {
            surfaceGrid = new SurfaceGrid(coerceIn, coerceIn2, new double[0]);
        } else {
            ColorSampler colorSampler = new ColorSampler(coerceIn, coerceIn2);
            // 725 cells = 25 rows × 29 columns, with 4 doubles per cell; slots 0 to 2 are sampled,
            // and slot 3 holds the angle.
            double[] grid = new double[2900];
            for (int i = 0; i < 725; i++) {
                for (int component = 0; component < 3; component++) {
                    grid[(i * 4) + component] = colorSampler.interpolate(i, component);
                }
            }
            for (int row = 0; row < 25; row++) {
                for (int column = 0; column < 29; column++) {
                    int cell = (row * 29) + column;
                    // max indexes the left neighbour and min the right one, clamped at the edges,
                    // so the difference is central inside and one-sided at columns 0 and 28.
                    int max = (Math.max(0, column - 1) + (row * 29)) * 4;
                    int min = ((row * 29) + Math.min(28, column + 1)) * 4;
                    int angleIndex = (cell * 4) + 3;
                    double atan2 = Math.atan2(grid[min + 2] - grid[max + 2], grid[min] - grid[max]);
                    // Shifts atan2 by whole turns to land nearest π·flex; at flex 0.5 an atan2 of
                    // -3 gives rint(0.728) = 1 and an angle of 3.283.
                    grid[angleIndex] = (Math.rint(((Math.PI * coerceIn) - atan2) / 6.283185307179586d) * 6.283185307179586d) + atan2;
                }
            }
            surfaceGrid = new SurfaceGrid(coerceIn, coerceIn2, grid);
        }
        // Only the latest grid is kept per thread, so alternating inputs rebuild every time.
        cache.set(surfaceGrid);
        return surfaceGrid;
    }
}
