/*
 * When run, calls setCurrentItem(page, false) on the stored ViewPager2, which jumps straight to
 * page without a smooth scroll. Every mode value takes the same path, and page and pager are fixed
 * when the object is built.
 */
package app.tag2;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Moves the pager to a page without animation.
 */
public final class PagerPageRunnable implements Runnable {
    public final int mode;
    public final ViewPager2 pager;
    public final int page;

    public PagerPageRunnable(ViewPager2 pager, int page, int mode) {
        this.mode = mode;
        this.pager = pager;
        this.page = page;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                pager.setCurrentItem(this.page, false);
                return;
            default:
                pager.setCurrentItem(this.page, false);
                return;
        }
    }
}
