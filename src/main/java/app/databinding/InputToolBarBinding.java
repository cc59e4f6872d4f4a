// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/input_tool_bar.xml, with the members its callers use.
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.card.MaterialCardView;
import com.lp.diary.time.lock.R;
import com.lp.diary.time.lock.feature.toolbar.InputToolbarPanel;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Typed handle on input_tool_bar: a FrameLayout root whose tree holds a card, an InputToolbarPanel
 * and a RecyclerView, found by bind and kept in final fields.
 */
public final class InputToolBarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final InputToolbarPanel inputToolbarPanel;

  @NonNull
  public final RecyclerView itemList;

  /**
   * Here parameter order matches field order and the order of lookups in bind, so a new view is
   * added in the same position in all three places.
   */
  public InputToolBarBinding(@NonNull FrameLayout rootView, @NonNull MaterialCardView cardView, @NonNull InputToolbarPanel inputToolbarPanel, @NonNull RecyclerView itemList) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.inputToolbarPanel = inputToolbarPanel;
    this.itemList = itemList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputToolBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputToolBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; the root joins the parent through
    // addView, and only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.input_tool_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputToolBarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run card, panel, list; findViewById's generic result is assigned to each typed
    // local, so a view of another class under one of these IDs throws ClassCastException rather
    // than breaking out.
    missingId: {
      id = R.id.cardView;
      MaterialCardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.inputToolbarPanel;
      InputToolbarPanel inputToolbarPanel = rootView.findViewById(id);
      if (inputToolbarPanel == null) {
        break missingId;
      }

      id = R.id.itemList;
      RecyclerView itemList = rootView.findViewById(id);
      if (itemList == null) {
        break missingId;
      }

      // Casting rootView assumes the inflated layout's root is a FrameLayout; bind on any other
      // view type throws ClassCastException even when all three IDs are found.
      return new InputToolBarBinding((FrameLayout) rootView, cardView, inputToolbarPanel, itemList);
    }
    // getResourceName turns the integer ID back into its resource name so the exception shows
    // which of the three views is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
