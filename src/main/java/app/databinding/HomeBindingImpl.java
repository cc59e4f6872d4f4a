/*
 * Concrete home screen binding that forwards its views to HomeBinding and keeps a slot table and a
 * dirty-flag word. Unlike EditorBindingImpl, its m() accepts every variable id.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lp.common.uimodule.viewpage.NoScrollViewPager;
import com.lp.diary.time.lock.feature.bottombar.HomePageBottomBar;
import com.lp.diary.time.lock.feature.panel.background.BgView;

public final class HomeBindingImpl extends HomeBinding {

    /**
     * Seven view ids mapped to slots 1 to 7.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * Starts at 0, and b() resets it to 0 under the lock, so c() returns false unless something
     * else sets a bit.
     */
    public long mDirtyFlags;

    static {
        sViewsWithIds.put(2131363467, 1);
        sViewsWithIds.put(2131361957, 2);
        sViewsWithIds.put(2131362246, 3);
        sViewsWithIds.put(2131363990, 4);
        sViewsWithIds.put(2131361972, 5);
        sViewsWithIds.put(2131363593, 6);
        sViewsWithIds.put(2131361934, 7);
    }

    public HomeBindingImpl(View view, FrameLayout containerFrame,
            BgView backgroundView, HomePageBottomBar bottomBar,
            ConstraintLayout rowOne, ConstraintLayout rowTwo,
            View dividerView, FrameLayout frameTwo,
            NoScrollViewPager viewPager) {
        super(view, containerFrame, backgroundView, bottomBar, rowOne, rowTwo, dividerView,
                frameTwo, viewPager);
    }

    @Override
    public final void b() {
        synchronized (this) {
            this.mDirtyFlags = 0x0L;
        }
    }

    @Override
    public final boolean c() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    /**
     * Returns true for any variableId and ignores the object, so no value is checked or kept.
     */
    @Override
    public final boolean m(int variableId,
            Object object) {
        return true;
    }

}
