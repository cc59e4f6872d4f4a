// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/item.xml, with the members its callers use.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.ns.yc.yccustomtextlib.edit.feature.text.LPEditText;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds direct references to the views of one inflated item layout so callers do not repeat
 * lookups. Instances come from bind, which both inflate overloads end in, and every field is final
 * and set once in the constructor.
 */
public final class ItemBinding implements ViewBinding {
  /**
   * Root of the inflated hierarchy. It is returned only through getRoot and is not exposed as a
   * field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView dotIcon;

  @NonNull
  public final FrameLayout uncheckedContainer;

  @NonNull
  public final FrameLayout checkedContainer;

  @NonNull
  public final LPEditText todoEdit;

  @NonNull
  public final LPEditText titleEdit;

  @NonNull
  public final LPEditText editText;

  /**
   * This is the same object as titleEdit, assigned from the same constructor parameter.
   */
  @NonNull
  public final LPEditText editCheckBox;

  /**
   * This is the same object as dotIcon, assigned from the same constructor parameter.
   */
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final View alignmentView;

  @NonNull
  public final FrameLayout checkboxContainer;

  @NonNull
  public final ImageView themeIcon;

  public ItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView dotIcon, @NonNull FrameLayout uncheckedContainer, @NonNull FrameLayout checkedContainer, @NonNull LPEditText todoEdit, @NonNull LPEditText titleEdit, @NonNull View alignmentView, @NonNull FrameLayout checkboxContainer, @NonNull ImageView themeIcon) {
    this.rootView = rootView;
    this.dotIcon = dotIcon;
    this.uncheckedContainer = uncheckedContainer;
    this.checkedContainer = checkedContainer;
    this.todoEdit = todoEdit;
    this.titleEdit = titleEdit;
    this.editText = todoEdit;
    this.editCheckBox = titleEdit;
    this.imageView = dotIcon;
    this.alignmentView = alignmentView;
    this.checkboxContainer = checkboxContainer;
    this.themeIcon = themeIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching. The returned view is then the new
    // root and not the parent, and bind needs that root, so attaching is done by hand afterwards.
    // When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores the id before the lookup, so a break leaves id naming the first view not
    // found. Lookups stop at the first null, and the block ends only by returning or by falling
    // through to the throw below.
    missingId: {
      id = R.id.dotIcon;
      ImageView dotIcon = rootView.findViewById(id);
      if (dotIcon == null) {
        break missingId;
      }

      id = R.id.uncheckedContainer;
      FrameLayout uncheckedContainer = rootView.findViewById(id);
      if (uncheckedContainer == null) {
        break missingId;
      }

      id = R.id.checkedContainer;
      FrameLayout checkedContainer = rootView.findViewById(id);
      if (checkedContainer == null) {
        break missingId;
      }

      id = R.id.editText;
      LPEditText todoEdit = rootView.findViewById(id);
      if (todoEdit == null) {
        break missingId;
      }

      id = R.id.titleEdit;
      LPEditText titleEdit = rootView.findViewById(id);
      if (titleEdit == null) {
        break missingId;
      }

      id = R.id.alignmentView;
      View alignmentView = rootView.findViewById(id);
      if (alignmentView == null) {
        break missingId;
      }

      id = R.id.checkboxContainer;
      FrameLayout checkboxContainer = rootView.findViewById(id);
      if (checkboxContainer == null) {
        break missingId;
      }

      id = R.id.themeIcon;
      ImageView themeIcon = rootView.findViewById(id);
      if (themeIcon == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; a root of any other type
      // throws ClassCastException here.
      return new ItemBinding((ConstraintLayout) rootView, dotIcon, uncheckedContainer, checkedContainer, todoEdit, titleEdit, alignmentView, checkboxContainer, themeIcon);
    }
    // Reached only through a break. getResourceName turns the stored id into its full resource
    // name, so the exception message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
