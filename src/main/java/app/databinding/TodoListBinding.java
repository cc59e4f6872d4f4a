// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/todo_list.xml, with the members its callers use.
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
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

public final class TodoListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView indicatorIcon;

  @NonNull
  public final FrameLayout mainEntry;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final View upperDivider;

  @NonNull
  public final View centerDivider;

  @NonNull
  public final View lowerDivider;

  @NonNull
  public final FrameLayout sideEntry;

  @NonNull
  public final ImageView centerIcon;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final View leftMark;

  @NonNull
  public final View centerMark;

  @NonNull
  public final View rightMark;

  @NonNull
  public final ImageView premiumEntry;

  @NonNull
  public final FrameLayout firstContainer;

  @NonNull
  public final FrameLayout secondContainer;

  @NonNull
  public final ImageView firstIcon;

  @NonNull
  public final ImageView secondIcon;

  @NonNull
  public final ImageView thirdIcon;

  @NonNull
  public final View firstDivider;

  @NonNull
  public final View secondDivider;

  @NonNull
  public final View thirdDivider;

  @NonNull
  public final View fourthDivider;

  @NonNull
  public final View fifthDivider;

  @NonNull
  public final View sixthDivider;

  /**
   * The parameter order differs from the field order: the dividers come before the three icons
   * here, and sideEntry comes after them. Callers must pass views in this order, as bind does.
   */
  public TodoListBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView indicatorIcon, @NonNull FrameLayout mainEntry, @NonNull View upperDivider, @NonNull View centerDivider, @NonNull View lowerDivider, @NonNull ImageView leftIcon, @NonNull ImageView centerIcon, @NonNull ImageView rightIcon, @NonNull FrameLayout sideEntry, @NonNull View leftMark, @NonNull View centerMark, @NonNull View rightMark) {
    this.rootView = rootView;
    this.indicatorIcon = indicatorIcon;
    this.mainEntry = mainEntry;
    this.leftIcon = leftIcon;
    this.upperDivider = upperDivider;
    this.centerDivider = centerDivider;
    this.lowerDivider = lowerDivider;
    this.sideEntry = sideEntry;
    this.centerIcon = centerIcon;
    this.rightIcon = rightIcon;
    this.leftMark = leftMark;
    this.centerMark = centerMark;
    this.rightMark = rightMark;
    // These aliases add no views. Each one points at a view stored above: the first two containers
    // are mainEntry and sideEntry, and the six dividers are the three dividers followed by the
    // three marks.
    this.premiumEntry = indicatorIcon;
    this.firstContainer = mainEntry;
    this.secondContainer = sideEntry;
    this.firstIcon = leftIcon;
    this.secondIcon = centerIcon;
    this.thirdIcon = rightIcon;
    this.firstDivider = upperDivider;
    this.secondDivider = centerDivider;
    this.thirdDivider = lowerDivider;
    this.fourthDivider = leftMark;
    this.fifthDivider = centerMark;
    this.sixthDivider = rightMark;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TodoListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no parent to build layout params for, so the root's own
    // layout_ attributes in the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TodoListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated unattached and then added by hand. A caller passing
    // attachToParent true must therefore pass a non-null parent, because parent.addView is called
    // on it.
    View root = inflater.inflate(R.layout.todo_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TodoListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup sets id before calling findViewById. When a view is missing, the break leaves id
    // holding that view's id, which the code after the block turns into a name.
    missingId: {
      id = R.id.indicatorIcon;
      ImageView indicatorIcon = rootView.findViewById(id);
      if (indicatorIcon == null) {
        break missingId;
      }

      id = R.id.mainEntry;
      FrameLayout mainEntry = rootView.findViewById(id);
      if (mainEntry == null) {
        break missingId;
      }

      id = R.id.leftIcon;
      ImageView leftIcon = rootView.findViewById(id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.upperDivider;
      View upperDivider = rootView.findViewById(id);
      if (upperDivider == null) {
        break missingId;
      }

      id = R.id.centerDivider;
      View centerDivider = rootView.findViewById(id);
      if (centerDivider == null) {
        break missingId;
      }

      id = R.id.lowerDivider;
      View lowerDivider = rootView.findViewById(id);
      if (lowerDivider == null) {
        break missingId;
      }

      id = R.id.sideEntry;
      FrameLayout sideEntry = rootView.findViewById(id);
      if (sideEntry == null) {
        break missingId;
      }

      id = R.id.centerIcon;
      ImageView centerIcon = rootView.findViewById(id);
      if (centerIcon == null) {
        break missingId;
      }

      id = R.id.rightIcon;
      ImageView rightIcon = rootView.findViewById(id);
      if (rightIcon == null) {
        break missingId;
      }

      id = R.id.leftMark;
      View leftMark = rootView.findViewById(id);
      if (leftMark == null) {
        break missingId;
      }

      id = R.id.centerMark;
      View centerMark = rootView.findViewById(id);
      if (centerMark == null) {
        break missingId;
      }

      id = R.id.rightMark;
      View rightMark = rootView.findViewById(id);
      if (rightMark == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout. Any other root type fails here with a
      // ClassCastException.
      return new TodoListBinding((ConstraintLayout) rootView, indicatorIcon, mainEntry, upperDivider, centerDivider, lowerDivider, leftIcon, centerIcon, rightIcon, sideEntry, leftMark, centerMark, rightMark);
    }
    // getResourceName returns the id's full resource name (package, type and entry), so the
    // message says exactly which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
