// Stand-in for PatternLocker (com.github.ihsg.patternlocker), which no registry here serves:
// one of the nine cells of the pattern: its index (0 to 8, row by row), centre and radius.
package com.github.ihsg.patternlocker;

public class CellBean {
    public final int id;
    public final float x;
    public final float y;
    public final float radius;
    public boolean isHit;

    public CellBean(int id, float x, float y, float radius) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    /** Whether the point (px, py) lies within the cell. */
    public boolean of(float px, float py) {
        float dx = px - x;
        float dy = py - y;
        return dx * dx + dy * dy <= radius * radius;
    }
}
