/*
 * Concrete guide pager binding that adds an id-to-slot table and a dirty-flag word to
 * GuidePagerBinding. The constructor only forwards the views it is given. b() clears the flags,
 * c() tests them, and m() accepts variable id 1.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

public final class GuidePagerBindingImpl extends GuidePagerBinding {

    /**
     * Eight view ids mapped to slots 1 to 8.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * This field has no initializer and the constructor does not write it, so it starts at 0 and
     * c() returns false until something sets a bit.
     */
    public long mDirtyFlags;

    static {
        sViewsWithIds.put(2131363348, 1);
        sViewsWithIds.put(2131362246, 2);
        sViewsWithIds.put(2131363810, 3);
        sViewsWithIds.put(2131363963, 4);
        sViewsWithIds.put(2131361991, 5);
        sViewsWithIds.put(2131361995, 6);
        sViewsWithIds.put(2131362011, 7);
        sViewsWithIds.put(2131363236, 8);
    }

    public GuidePagerBindingImpl(View view, ImageView tabIconOne,
            ImageView tabIconTwo, ImageView tabIconThree,
            ConstraintLayout rowOne, ConstraintLayout rowTwo,
            ViewPager2 pager, ConstraintLayout rowThree) {
        super(view, tabIconOne, tabIconTwo, tabIconThree, rowOne, rowTwo, pager, rowThree);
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

    @Override
    public final boolean m(int variableId, Object object) {
        if (1 == variableId) {
            // the value is only type-checked, not stored
            View.OnClickListener clickListener = (View.OnClickListener) object;
            return true;
        }
        return false;
    }
}
