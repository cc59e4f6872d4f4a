/*
 * Forwards each ViewPager2 page selection to the launch activity's animatePage after the base
 * callback runs, passing the selected position unchanged.
 */
package app.launch;

import androidx.viewpager2.widget.ViewPager2;

import com.lp.diary.time.lock.activity.LaunchActivity;

public final class LaunchPageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final LaunchActivity activity;

    public LaunchPageChangeCallback(LaunchActivity launchActivity) {
        this.activity = launchActivity;
    }

    @Override // androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
    public final void onPageSelected(int position) {
        super.onPageSelected(position);
        this.activity.animatePage(position);
    }
}
