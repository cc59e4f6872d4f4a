/*
 * Data binding holder for a toolbar layout with a top bar and a save button. It builds on
 * CloudPickerBinding, so rootLayout is the first view in the mapped array. Pending changes are
 * tracked in dirtyFlags, which c reports and b clears.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.lp.common.uimodule.view.CommonCloseTopBar;
import com.lp.diary.time.lock.R;

public final class ButtonToolbarBinding extends CloudPickerBinding {

    /**
     * Maps the record and btn_save view ids to slots 1 and 2 of the views array the constructor
     * reads; slot 0 is cast to the root layout.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.record, 1);
        sViewsWithIds.put(R.id.btn_save, 2);
    }

    public long dirtyFlags = -1L;

    public ButtonToolbarBinding(@NonNull View root) {
        this(root, ViewDataBinding.i(root, 3, sViewsWithIds));
    }

    // Receives the views mapped once by the public constructor.
    private ButtonToolbarBinding(@NonNull View root, Object[] views) {
        super(root, (ConstraintLayout) views[0]);
        Button saveButton = (Button) views[2];

        CommonCloseTopBar record = (CommonCloseTopBar) views[1];

        rootLayout.setTag(null);
        l(root);
        synchronized (this) {
            // Starts nonzero, so c reports a pending change until b resets the flags to zero.
            dirtyFlags = 0x1L;
        }
        this.k();
    }

    @Override
    public boolean m(int variableId, @Nullable Object variable) {
        boolean variableSet = true;

        return variableSet;
    }

    @Override
    public boolean c() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void b() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }
}
