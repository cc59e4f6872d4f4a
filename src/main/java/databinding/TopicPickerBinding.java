// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/topic_picker.xml, with the members its callers use.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.card.MaterialCardView;
import com.zhpan.indicator.IndicatorView;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Binds nine child views found by ID, plus rootPage, which is the root itself rather than a child.
 */
public final class TopicPickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView: bind passes the cast root for both, so rootPage and getRoot() return
   * one view.
   */
  @NonNull
  public final ConstraintLayout rootPage;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView titleHadSeleted;

  @NonNull
  public final RecyclerView selectedList;

  @NonNull
  public final RecyclerView groupList;

  @NonNull
  public final ViewPager2 contentViewPager;

  @NonNull
  public final IndicatorView indicatorView;

  @NonNull
  public final MaterialCardView btnNext;

  @NonNull
  public final TextView btnNextText;

  /**
   * Parameters follow the alphabetical order of their names, not the field order, and bind
   * supplies them the same way. groupList and selectedList share a type, as do title,
   * titleHadSeleted and btnNextText, so swapping any of those compiles but wires the wrong views.
   */
  public TopicPickerBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnClose, @NonNull MaterialCardView btnNext, @NonNull TextView btnNextText, @NonNull ViewPager2 contentViewPager, @NonNull RecyclerView groupList, @NonNull IndicatorView indicatorView, @NonNull ConstraintLayout rootPage, @NonNull RecyclerView selectedList, @NonNull TextView title, @NonNull TextView titleHadSeleted) {
    this.rootView = rootView;
    this.rootPage = rootPage;
    this.btnClose = btnClose;
    this.title = title;
    this.titleHadSeleted = titleHadSeleted;
    this.selectedList = selectedList;
    this.groupList = groupList;
    this.contentViewPager = contentViewPager;
    this.indicatorView = indicatorView;
    this.btnNext = btnNext;
    this.btnNextText = btnNextText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TopicPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root stays detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopicPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added by hand after inflating with attachToRoot false, so attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.topic_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopicPickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run from btnClose down to btnNextText and stop at the first null. id holds the ID of
    // the last lookup made, which on a break is the one that failed.
    missingId: {
      id = R.id.btnClose;
      ImageView btnClose = rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.titleHadSeleted;
      TextView titleHadSeleted = rootView.findViewById(id);
      if (titleHadSeleted == null) {
        break missingId;
      }

      id = R.id.selectedList;
      RecyclerView selectedList = rootView.findViewById(id);
      if (selectedList == null) {
        break missingId;
      }

      id = R.id.groupList;
      RecyclerView groupList = rootView.findViewById(id);
      if (groupList == null) {
        break missingId;
      }

      id = R.id.contentViewPager;
      ViewPager2 contentViewPager = rootView.findViewById(id);
      if (contentViewPager == null) {
        break missingId;
      }

      // The indicatorView field is filled from the layout ID indicator_view, so renaming the field
      // does not change which ID is searched.
      id = R.id.indicator_view;
      IndicatorView indicatorView = rootView.findViewById(id);
      if (indicatorView == null) {
        break missingId;
      }

      id = R.id.btnNext;
      MaterialCardView btnNext = rootView.findViewById(id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnNextText;
      TextView btnNextText = rootView.findViewById(id);
      if (btnNextText == null) {
        break missingId;
      }

      // rootView is cast twice, once as the root and once as rootPage in the eighth parameter. A
      // root that is not a ConstraintLayout throws ClassCastException.
      return new TopicPickerBinding((ConstraintLayout) rootView, btnClose, btnNext, btnNextText, contentViewPager, groupList, indicatorView, (ConstraintLayout) rootView, selectedList, title, titleHadSeleted);
    }
    // For example, if btnClose and title are found but titleHadSeleted is not, id is
    // R.id.titleHadSeleted and the message ends in id/titleHadSeleted.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
