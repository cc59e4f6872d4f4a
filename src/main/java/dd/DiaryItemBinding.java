// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// res/layout/layout_diary_item.xml, the timeline card, whose views TimelinePreviewHolder looks up
// itself.
package dd;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.lp.diary.time.lock.R;
import java.lang.Override;

/**
 * Exposes only the root LinearLayout; there are no child fields and no ID checks.
 */
public final class DiaryItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  public DiaryItemBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiaryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiaryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added by hand after inflating with attachToRoot false, so attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_diary_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiaryItemBinding bind(@NonNull View rootView) {
    // With no IDs to check, bind never throws the missing-view NullPointerException. Its only
    // failure is a ClassCastException when the root is not a LinearLayout.
    return new DiaryItemBinding((LinearLayout) rootView);
  }
}
