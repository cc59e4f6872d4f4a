// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/search_view.xml, with the members its callers use.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Binds four looked-up child views plus a second name for one of them. bind builds it only when
 * all four IDs resolve under the root.
 */
public final class SearchViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText tag;

  @NonNull
  public final TextView add;

  @NonNull
  public final View divider;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final EditText searchInput;

  /**
   * Parameters run divider, tag, list, add, unlike the field order. bind matches this order, and
   * since divider accepts any View, a swap involving it would still compile.
   */
  public SearchViewBinding(@NonNull ConstraintLayout rootView, @NonNull View divider, @NonNull EditText tag, @NonNull RecyclerView list, @NonNull TextView add) {
    this.rootView = rootView;
    this.tag = tag;
    this.add = add;
    this.divider = divider;
    this.list = list;
    // searchInput gets no lookup of its own; it is the same EditText as tag under a second name.
    this.searchInput = tag;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_view, parent, false);
    // attachToParent true requires a non-null parent, since the view is added by hand after
    // inflating with attachToRoot false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Only four IDs are searched, and a failure leaves id on the missing one. For example, if
    // id_a0715 resolves but add_a081d does not, the message names add_a081d's resource entry.
    missingId: {
      id = R.id.id_a0715;
      EditText tag = rootView.findViewById(id);
      if (tag == null) {
        break missingId;
      }

      id = R.id.add_a081d;
      TextView add = rootView.findViewById(id);
      if (add == null) {
        break missingId;
      }

      id = R.id.divider_a0256;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.list_a071d;
      RecyclerView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout here, so a root of another type fails with
      // ClassCastException rather than with the missing-ID NullPointerException.
      return new SearchViewBinding((ConstraintLayout) rootView, divider, tag, list, add);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
