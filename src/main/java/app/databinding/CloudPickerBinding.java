package app.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class CloudPickerBinding extends ViewDataBinding {

    public final ConstraintLayout rootLayout;

    /**
     * Constructor for the holder.
     *
     * @param root The root view that is used to generate this holder.
     * @param rootLayout     The constraint layout that represents the root view.
     */
    public CloudPickerBinding(View root, ConstraintLayout rootLayout) {
        super(root);


        // Kept as a typed field so subclasses use it without casting; it is set once after super.
        this.rootLayout = rootLayout;


    }
}
