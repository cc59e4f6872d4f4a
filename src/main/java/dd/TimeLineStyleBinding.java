// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/time_line_style.xml, with the members its callers use.
package dd;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.lp.common.uimodule.switcher.SwitchButton;
import com.lp.common.uimodule.view.CommonCloseTopBar;
import com.lp.diary.time.lock.feature.panel.background.BgView;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds the views of the time_line_style layout for its callers; bind looks each one up by id, and
 * an instance exists only when every required view was found.
 */
public final class TimeLineStyleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final BgView bgView;

  @NonNull
  public final LinearLayout contentPanel;

  @NonNull
  public final CommonCloseTopBar titleBar;

  @NonNull
  public final TextView tvOpenShowPic;

  @NonNull
  public final SwitchButton switcherShowPicture;

  /**
   * A nested binding over the included diary item view, so its own child views are reached through
   * it.
   */
  @NonNull
  public final DiaryItemBinding myLyDiaryListitem;

  public TimeLineStyleBinding(@NonNull ConstraintLayout rootView, @NonNull BgView bgView, @NonNull LinearLayout contentPanel, @NonNull CommonCloseTopBar titleBar, @NonNull TextView tvOpenShowPic, @NonNull SwitchButton switcherShowPicture, @NonNull DiaryItemBinding myLyDiaryListitem) {
    this.rootView = rootView;
    // The root is exposed twice: rootContainer is the same ConstraintLayout object that getRoot
    // returns.
    this.rootContainer = rootView;
    this.bgView = bgView;
    this.contentPanel = contentPanel;
    this.titleBar = titleBar;
    this.tvOpenShowPic = tvOpenShowPic;
    this.switcherShowPicture = switcherShowPicture;
    this.myLyDiaryListitem = myLyDiaryListitem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimeLineStyleBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a parent and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimeLineStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated unattached and then added by hand when asked, so a null parent
    // with attachToParent true fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.time_line_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attachment, so the lookups search the inflated tree either way.
    return bind(root);
  }

  @NonNull
  public static TimeLineStyleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores the id before its lookup, so a break leaves id holding the first missing
    // view, and the code after the block reports it; success returns from inside the block.
    missingId: {
      id = R.id.bgView;
      BgView bgView = rootView.findViewById(id);
      if (bgView == null) {
        break missingId;
      }

      id = R.id.contentPanel;
      LinearLayout contentPanel = rootView.findViewById(id);
      if (contentPanel == null) {
        break missingId;
      }

      id = R.id.titleBar;
      CommonCloseTopBar titleBar = rootView.findViewById(id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tvOpenShowPic;
      TextView tvOpenShowPic = rootView.findViewById(id);
      if (tvOpenShowPic == null) {
        break missingId;
      }

      id = R.id.switcherShowPicture;
      SwitchButton switcherShowPicture = rootView.findViewById(id);
      if (switcherShowPicture == null) {
        break missingId;
      }

      id = R.id.myLyDiaryListitem;
      View myLyDiaryListitem_ = rootView.findViewById(id);
      if (myLyDiaryListitem_ == null) {
        break missingId;
      }
      // The nested binding runs its own lookups and can itself throw for a view missing inside the
      // included layout.
      DiaryItemBinding myLyDiaryListitem = DiaryItemBinding.bind(myLyDiaryListitem_);

      // The cast requires the layout's root to be a ConstraintLayout, and a ClassCastException
      // follows otherwise.
      return new TimeLineStyleBinding((ConstraintLayout) rootView, bgView, contentPanel, titleBar, tvOpenShowPic, switcherShowPicture, myLyDiaryListitem);
    }
    // The message names the missing view by its resource name, not its numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
