// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves:
// tells the MagicIndicators of a fragment container which page was selected, when the app
// switches fragments itself rather than through a pager.
package net.lucode.hackware.magicindicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentContainerHelper {
    private final List<MagicIndicator> indicators = new ArrayList<>();
    private int lastSelectedIndex;

    public FragmentContainerHelper(MagicIndicator... magicIndicators) {
        indicators.addAll(Arrays.asList(magicIndicators));
    }

    public void handlePageSelected(int selectedIndex) {
        if (selectedIndex == lastSelectedIndex) {
            return;
        }
        lastSelectedIndex = selectedIndex;
        for (MagicIndicator indicator : indicators) {
            indicator.onPageScrollStateChanged(2);
            indicator.onPageSelected(selectedIndex);
            indicator.onPageScrolled(selectedIndex, 0f, 0);
            indicator.onPageScrollStateChanged(0);
        }
    }
}
