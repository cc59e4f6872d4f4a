// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves:
// the mark under the selected tab; it is given the bounds of the tab titles.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPositionDataProvide(List<Rect> titleBounds);
}
