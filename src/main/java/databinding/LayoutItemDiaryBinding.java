// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/layout_item_diary.xml, with the members its callers use.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.card.MaterialCardView;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Binding for a diary item whose root is a MaterialCardView. bind looks up four children by id;
 * card is not looked up and reuses the root.
 */
public final class LayoutItemDiaryBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * This is the same object as rootView, because bind passes the cast root for both the rootView
   * and card arguments.
   */
  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final CheckBox selectCheckbox;

  @NonNull
  public final TextView diaryTime;

  @NonNull
  public final TextView diaryContent;

  @NonNull
  public final TextView diaryUpdateTime;

  /**
   * Parameter order differs from field order: selectCheckbox and card come before the text views,
   * and diaryTime comes last. Arguments must follow this order; the three TextView parameters
   * would accept each other's views without any compile error.
   */
  public LayoutItemDiaryBinding(@NonNull MaterialCardView rootView, @NonNull CheckBox selectCheckbox, @NonNull MaterialCardView card, @NonNull TextView diaryContent, @NonNull TextView diaryUpdateTime, @NonNull TextView diaryTime) {
    this.rootView = rootView;
    this.card = card;
    this.selectCheckbox = selectCheckbox;
    this.diaryTime = diaryTime;
    this.diaryContent = diaryContent;
    this.diaryUpdateTime = diaryUpdateTime;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutItemDiaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutItemDiaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so the returned view is the card itself; parent, when
    // given, still supplies layout params. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.layout_item_diary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutItemDiaryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each lookup, so a break leaves it naming the first of the four ids that was
    // not found.
    missingId: {
      id = R.id.select_checkbox;
      CheckBox selectCheckbox = rootView.findViewById(id);
      if (selectCheckbox == null) {
        break missingId;
      }

      id = R.id.diary_time;
      TextView diaryTime = rootView.findViewById(id);
      if (diaryTime == null) {
        break missingId;
      }

      id = R.id.diary_content;
      TextView diaryContent = rootView.findViewById(id);
      if (diaryContent == null) {
        break missingId;
      }

      id = R.id.diary_update_time;
      TextView diaryUpdateTime = rootView.findViewById(id);
      if (diaryUpdateTime == null) {
        break missingId;
      }

      // rootView is cast to MaterialCardView twice, and a root of another type throws
      // ClassCastException. Arguments follow the constructor's order: checkbox, card, content,
      // update time, then time.
      return new LayoutItemDiaryBinding((MaterialCardView) rootView, selectCheckbox, (MaterialCardView) rootView, diaryContent, diaryUpdateTime, diaryTime);
    }
    // Reached only through a break; the resource name of the last id stored becomes part of the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
