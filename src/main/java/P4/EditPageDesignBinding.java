// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/edit_page_design.xml, with the members its callers use.
package P4;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.lp.common.uimodule.switcher.SwitchButton;
import com.lp.common.uimodule.view.CommonCloseTopBar;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds the views that bind found in edit_page_design plus a tag, and is built either by bind, by
 * inflate or by calling the public constructor directly.
 */
public final class EditPageDesignBinding implements ViewBinding {
  /**
   * bind passes the same inflated root here and as rootLayout, so getRoot() and rootLayout return
   * one ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CommonCloseTopBar topBar;

  @NonNull
  public final TextView labelTop;

  @NonNull
  public final MaterialRadioButton styleRadio0;

  @NonNull
  public final MaterialRadioButton styleRadio1;

  @NonNull
  public final MaterialRadioButton styleRadio2;

  @NonNull
  public final TextView labelBottom;

  @NonNull
  public final MaterialRadioButton styleRadio3;

  @NonNull
  public final MaterialRadioButton styleRadio4;

  @NonNull
  public final View clickView;

  @NonNull
  public final SwitchButton switchButton;

  @NonNull
  public final ConstraintLayout rootLayout;

  /** Which of the layouts that share this binding filled it. */
  public final int tag;

  /**
   * The parameter order differs from the field order: clickView comes second and styleRadio4
   * before styleRadio3. Several parameters share a type, so swapped arguments still compile and
   * just put views in the wrong fields.
   */
  public EditPageDesignBinding(@NonNull ConstraintLayout rootView, @NonNull View clickView, @NonNull MaterialRadioButton styleRadio4, @NonNull MaterialRadioButton styleRadio3, @NonNull MaterialRadioButton styleRadio0, @NonNull MaterialRadioButton styleRadio1, @NonNull MaterialRadioButton styleRadio2, @NonNull ConstraintLayout rootLayout, @NonNull SwitchButton switchButton, @NonNull CommonCloseTopBar topBar, @NonNull TextView labelBottom, @NonNull TextView labelTop, int tag) {
    this.rootView = rootView;
    this.topBar = topBar;
    this.labelTop = labelTop;
    this.styleRadio0 = styleRadio0;
    this.styleRadio1 = styleRadio1;
    this.styleRadio2 = styleRadio2;
    this.labelBottom = labelBottom;
    this.styleRadio3 = styleRadio3;
    this.styleRadio4 = styleRadio4;
    this.clickView = clickView;
    this.switchButton = switchButton;
    this.rootLayout = rootLayout;
    // Instances from bind always carry tag 3; a direct constructor call may pass any value.
    this.tag = tag;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout params from a container and is not attached anywhere.
   */
  @NonNull
  public static EditPageDesignBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditPageDesignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root, not the parent, which bind
    // needs because it casts that root to ConstraintLayout.
    View root = inflater.inflate(R.layout.edit_page_design, parent, false);
    // Passing attachToParent true with a null parent throws NullPointerException at addView, after
    // the layout was already inflated.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must itself be a ConstraintLayout, or the cast at construction throws
   * ClassCastException after every lookup has succeeded.
   */
  @NonNull
  public static EditPageDesignBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup sets id first, so a break leaves id holding the one view that was not found.
    // Lookups run in the order listed, so only the first missing view is reported.
    missingId: {
      id = R.id.topBar;
      // A view with this id but a different class throws ClassCastException on assignment instead
      // of breaking out as missing.
      CommonCloseTopBar topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.labelTop;
      TextView labelTop = rootView.findViewById(id);
      if (labelTop == null) {
        break missingId;
      }

      id = R.id.styleRadio0;
      MaterialRadioButton styleRadio0 = rootView.findViewById(id);
      if (styleRadio0 == null) {
        break missingId;
      }

      id = R.id.styleRadio1;
      MaterialRadioButton styleRadio1 = rootView.findViewById(id);
      if (styleRadio1 == null) {
        break missingId;
      }

      id = R.id.styleRadio2;
      MaterialRadioButton styleRadio2 = rootView.findViewById(id);
      if (styleRadio2 == null) {
        break missingId;
      }

      id = R.id.labelBottom;
      TextView labelBottom = rootView.findViewById(id);
      if (labelBottom == null) {
        break missingId;
      }

      id = R.id.styleRadio3;
      MaterialRadioButton styleRadio3 = rootView.findViewById(id);
      if (styleRadio3 == null) {
        break missingId;
      }

      id = R.id.styleRadio4;
      MaterialRadioButton styleRadio4 = rootView.findViewById(id);
      if (styleRadio4 == null) {
        break missingId;
      }

      id = R.id.clickView;
      View clickView = rootView.findViewById(id);
      if (clickView == null) {
        break missingId;
      }

      id = R.id.switchButton;
      SwitchButton switchButton = rootView.findViewById(id);
      if (switchButton == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and rootLayout, and 3 is stored as the tag.
      return new EditPageDesignBinding((ConstraintLayout) rootView, clickView, styleRadio4, styleRadio3, styleRadio0, styleRadio1, styleRadio2, (ConstraintLayout) rootView, switchButton, topBar, labelBottom, labelTop, 3);
    }
    // getResourceName gives the full package:type/entry name, so a missing switch yields a message
    // ending in id/switchButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
