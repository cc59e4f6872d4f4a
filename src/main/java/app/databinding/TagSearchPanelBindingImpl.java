/*
 * Concrete binding for the tag switcher screen that forwards its views to TagSearchPanelBinding.
 * Its id table holds the same two ids and slots as TagSearchBindingImpl's, and its methods behave
 * the same way. b() zeroes the flags, c() tests them, and m() returns true for any id.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lp.common.uimodule.search.TagSearchListView;
import com.lp.common.uimodule.view.CommonCloseTopBar;

public final class TagSearchPanelBindingImpl extends TagSearchPanelBinding {

    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public long mDirtyFlags;

    static {
        sViewsWithIds.put(2131363805, 1);
        sViewsWithIds.put(2131363405, 2);
    }

    public TagSearchPanelBindingImpl(View view, ConstraintLayout rootLayout,
            TagSearchListView tagList, CommonCloseTopBar closeBar) {
        super(view, rootLayout, tagList, closeBar);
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
        return true;
    }

}
