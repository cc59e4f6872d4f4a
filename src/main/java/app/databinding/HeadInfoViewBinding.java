// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/head_info_view.xml, with the members its callers use.
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.card.MaterialCardView;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Typed handle on the head_info_view layout: inflate builds the view tree, bind looks up five
 * child views by ID and passes them to the constructor, and each field then points at a view
 * inside the tree that getRoot returns.
 */
public final class HeadInfoViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView headIconView;

  @NonNull
  public final TextView headTextView;

  @NonNull
  public final FrameLayout editLayout;

  /**
   * Parameter order differs from field order and puts imageView next to headIconView, both
   * ImageView, so a swapped pair at a call still compiles and points each field at the other view;
   * bind passes them in this constructor's order.
   */
  public HeadInfoViewBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout editLayout, @NonNull TextView headTextView, @NonNull ImageView imageView, @NonNull ImageView headIconView, @NonNull MaterialCardView cardView) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.imageView = imageView;
    this.headIconView = headIconView;
    this.headTextView = headTextView;
    this.editLayout = editLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeadInfoViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeadInfoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching is
    // left to the addView below, which needs a non-null parent whenever attachToParent is true, or
    // it throws NullPointerException.
    View root = inflater.inflate(R.layout.head_info_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeadInfoViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step writes the ID into id before the lookup, so when a lookup returns null and breaks
    // out, id still holds that view's ID for the message below; only the first missing view in
    // this order is reported.
    missingId: {
      id = R.id.cardView;
      MaterialCardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.headIconView;
      ImageView headIconView = rootView.findViewById(id);
      if (headIconView == null) {
        break missingId;
      }

      id = R.id.headTextView;
      TextView headTextView = rootView.findViewById(id);
      if (headTextView == null) {
        break missingId;
      }

      id = R.id.editLayout;
      FrameLayout editLayout = rootView.findViewById(id);
      if (editLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout, even
      // when all five views were found.
      return new HeadInfoViewBinding((ConstraintLayout) rootView, editLayout, headTextView, imageView, headIconView, cardView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
