// Stand-in for PatternLocker (com.github.ihsg.patternlocker), which no registry here serves:
// draws a cell that the pattern passes through; error is set when the pattern was wrong.
package com.github.ihsg.patternlocker;

import android.graphics.Canvas;

public interface IHitCellView {
    void drawPoint(Canvas canvas, CellBean cell, boolean error);
}
