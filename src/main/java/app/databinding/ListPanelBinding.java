/*
 * View binding for a layout whose ConstraintLayout root holds a RecyclerView; bind finds the list
 * and wraps both views.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class ListPanelBinding implements androidx.viewbinding.ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final RecyclerView recyclerView;

    public ListPanelBinding(
            @NonNull ConstraintLayout root, @NonNull RecyclerView recyclerView) {
        this.root = root;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    /** Binds a view inflated from list_panel. */
    @NonNull
    public static ListPanelBinding bind(@NonNull View rootView) {
        // findChildViewById searches only beneath rootView, so a RecyclerView that was the root
        // itself would not be found and would trigger the exception below.
        RecyclerView recyclerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, com.lp.diary.time.lock.R.id.recyclerView);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(com.lp.diary.time.lock.R.id.recyclerView)));
        }
        // rootView must itself be a ConstraintLayout, otherwise this cast throws
        // ClassCastException.
        return new ListPanelBinding((ConstraintLayout) rootView, recyclerView);
    }
}
