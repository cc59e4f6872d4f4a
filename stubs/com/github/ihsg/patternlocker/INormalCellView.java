// Stand-in for PatternLocker (com.github.ihsg.patternlocker), which no registry here serves:
// draws a cell that is not part of the pattern.
package com.github.ihsg.patternlocker;

import android.graphics.Canvas;

public interface INormalCellView {
    void drawDot(Canvas canvas, CellBean cell);
}
