// Stand-in for PatternLocker (com.github.ihsg.patternlocker), which no registry here serves:
// told when a pattern starts, grows by a cell, is finished and is cleared.
package com.github.ihsg.patternlocker;

import java.util.List;

public interface OnPatternChangeListener {
    void onStart(PatternLockerView view);

    void onChange(PatternLockerView view, List<Integer> hitIndexList);

    void onComplete(PatternLockerView view, List<Integer> hitIndexList);

    void onClear(PatternLockerView view);
}
