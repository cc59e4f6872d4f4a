// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/icon_with_text.xml, with the members its callers use.
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Typed handle on icon_with_text: bind finds the card, icon, title and desc views under the root,
 * and the final fields keep them for callers.
 */
public final class IconWithTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView desc;

  /**
   * desc and title are both TextView, so swapping them at a call compiles and exchanges the two
   * fields; bind supplies desc second and title last to match this order.
   */
  public IconWithTextBinding(@NonNull ConstraintLayout rootView, @NonNull TextView desc, @NonNull ImageView icon, @NonNull MaterialCardView card, @NonNull TextView title) {
    this.rootView = rootView;
    this.card = card;
    this.icon = icon;
    this.title = title;
    this.desc = desc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IconWithTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IconWithTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching lets the parent size the root's layout params; addView then
    // attaches it only on request, so attachToParent true with a null parent fails on that call.
    View root = inflater.inflate(R.layout.icon_with_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IconWithTextBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // If a lookup returns null the break skips the constructor, and the ID last written to id
    // names the view in the exception, e.g. a layout lacking text_title reports that ID even if
    // text_extra_button2 is also absent.
    missingId: {
      id = R.id.card;
      MaterialCardView card = rootView.findViewById(id);
      if (card == null) {
        break missingId;
      }

      // Field names differ from the IDs they are found under: icon comes from image_icon, title
      // from text_title and desc from text_extra_button2, so searching the layout by field name
      // finds nothing.
      id = R.id.image_icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.text_extra_button2;
      TextView desc = rootView.findViewById(id);
      if (desc == null) {
        break missingId;
      }

      return new IconWithTextBinding((ConstraintLayout) rootView, desc, icon, card, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name from getResourceName rather than the bare integer ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
