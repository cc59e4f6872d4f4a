// Stand-in for PatternLocker (com.github.ihsg.patternlocker), which no registry here serves:
// draws the line joining the cells of the pattern, in the order they were touched.
package com.github.ihsg.patternlocker;

import android.graphics.Canvas;

import java.util.List;

public interface ILockerLinkedLineView {
    void draw(Canvas canvas, List<Integer> hitIndexList, List<CellBean> cells, boolean error);
}
