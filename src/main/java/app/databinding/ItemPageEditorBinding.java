// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/item_page_editor.xml that RichTextPanel and PanelActionHandler use.
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.lp.diary.time.lock.R;

/**
 * Typed handle on item_page_editor exposing two FrameLayout buttons and two ImageView icons; all
 * four must be found by bind before any binding object exists.
 */
public final class ItemPageEditorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout btnEdit;

  @NonNull
  public final FrameLayout btnEdit2;

  @NonNull
  public final ImageView ivEdit;

  @NonNull
  public final ImageView ivEdit2;

  /**
   * Both pairs share a type, btnEdit with btnEdit2 and ivEdit with ivEdit2, so exchanging either
   * pair at a call compiles and swaps which view each field refers to.
   */
  public ItemPageEditorBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout btnEdit, @NonNull FrameLayout btnEdit2, @NonNull ImageView ivEdit, @NonNull ImageView ivEdit2) {
    this.rootView = rootView;
    this.btnEdit = btnEdit;
    this.btnEdit2 = btnEdit2;
    this.ivEdit = ivEdit;
    this.ivEdit2 = ivEdit2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPageEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPageEditorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached so the root gets layout params from the parent; it is attached by addView
    // only when asked, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_page_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPageEditorBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block exits on the first ID not found, leaving that ID in id; reaching its end
    // means all four views exist and the constructor runs.
    missingId: {
      id = R.id.btnEdit;
      FrameLayout btnEdit = rootView.findViewById(id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.btnEdit2;
      FrameLayout btnEdit2 = rootView.findViewById(id);
      if (btnEdit2 == null) {
        break missingId;
      }

      id = R.id.ivEdit;
      ImageView ivEdit = rootView.findViewById(id);
      if (ivEdit == null) {
        break missingId;
      }

      id = R.id.ivEdit2;
      ImageView ivEdit2 = rootView.findViewById(id);
      if (ivEdit2 == null) {
        break missingId;
      }

      return new ItemPageEditorBinding((ConstraintLayout) rootView, btnEdit, btnEdit2, ivEdit, ivEdit2);
    }
    // Reached only through a break; e.g. a layout without ivEdit2 reaches here after the other
    // three lookups succeed and the message names ivEdit2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
