/*
 * Forwards ViewPager2 scroll progress to a ScrollHandler: after the base callback, each
 * onPageScrolled passes the offset and then the position, and drops the pixel offset.
 */
package ui.callbacks;

import indicator.ScrollHandler;

import androidx.viewpager2.widget.ViewPager2;

public final class PageScrollForwarder extends ViewPager2.OnPageChangeCallback {
    public final ScrollHandler scrollHandler;

    public PageScrollForwarder(ScrollHandler scrollHandler) {
        super();
        this.scrollHandler = scrollHandler;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        this.scrollHandler.onScroll(positionOffset, position);
    }
}
