/*
 * Holds a root FrameLayout and the timeline filter switcher view for androidx view binding; the
 * constructor stores both, and getRoot() returns the frame.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import com.lp.diary.time.lock.feature.filter.TimeLineFilterSwitherView;

public final class TimeLineFilterBinding implements androidx.viewbinding.ViewBinding {
  public final FrameLayout rootLayout;

  public final TimeLineFilterSwitherView filterView;

  public TimeLineFilterBinding(FrameLayout rootLayout,
      TimeLineFilterSwitherView filterView) {
    this.rootLayout = rootLayout;
    this.filterView = filterView;
  }

  @Override
  public final View getRoot() {
    return rootLayout;
  }

}
