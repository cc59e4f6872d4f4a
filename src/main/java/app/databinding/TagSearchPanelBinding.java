/*
 * Holds the views of the tag switcher screen for androidx data binding, using the same three view
 * types as TagSearchBinding. Its inflate uses the activity_tag_switcher layout instead and casts
 * the result to this type.
 */
package app.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lp.common.uimodule.search.TagSearchListView;
import com.lp.common.uimodule.view.CommonCloseTopBar;

public abstract class TagSearchPanelBinding extends androidx.databinding.ViewDataBinding {

  public static final int ZERO;

  public final CommonCloseTopBar closeBar;

  public final ConstraintLayout rootLayout;

  public final TagSearchListView tagList;

  static {
    ZERO = 0;
  }

  /**
   * Stores the three views once. rootView goes to ViewDataBinding and is a separate argument from
   * the rootLayout field.
   */
  public TagSearchPanelBinding(View rootView, ConstraintLayout rootLayout,
      TagSearchListView tagList, CommonCloseTopBar closeBar) {
    super(rootView);
    this.rootLayout = rootLayout;
    this.tagList = tagList;
    this.closeBar = closeBar;
  }

  /** Inflates activity_tag_switcher and binds it through the app's data-binding mapper. */
  public static TagSearchPanelBinding inflate(android.view.LayoutInflater inflater) {
    return (TagSearchPanelBinding) androidx.databinding.ViewDataBinding.e(inflater, com.lp.diary.time.lock.R.layout.activity_tag_switcher);
  }
}
