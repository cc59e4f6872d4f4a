/*
 * Holds the views of the home screen for androidx data binding: a background view, a bottom bar,
 * two frames, two rows, a divider and a NoScrollViewPager. inflate goes through ViewDataBinding
 * with the activity_home layout id and casts the result. The constructor stores the resolved views
 * in final fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lp.common.uimodule.viewpage.NoScrollViewPager;
import com.lp.diary.time.lock.feature.bottombar.HomePageBottomBar;
import com.lp.diary.time.lock.feature.panel.background.BgView;

public abstract class HomeBinding extends androidx.databinding.ViewDataBinding {

  public static final int ZERO;

  public final BgView backgroundView;

  public final HomePageBottomBar bottomBar;

  public final FrameLayout containerFrame;

  public final View dividerView;

  public final FrameLayout frameTwo;

  public final ConstraintLayout rowOne;

  public final ConstraintLayout rowTwo;

  public final NoScrollViewPager viewPager;

  static {
    ZERO = 0;
  }

  /**
   * HomeBindingImpl passes its parameters straight through to this constructor, so both classes
   * rely on the same argument order.
   */
  public HomeBinding(View view, FrameLayout containerFrame,
      BgView backgroundView, HomePageBottomBar bottomBar,
      ConstraintLayout rowOne, ConstraintLayout rowTwo, View dividerView,
      FrameLayout frameTwo, NoScrollViewPager viewPager) {
    super(view);
    this.containerFrame = containerFrame;
    this.backgroundView = backgroundView;
    this.bottomBar = bottomBar;
    this.rowOne = rowOne;
    this.rowTwo = rowTwo;
    this.dividerView = dividerView;
    this.frameTwo = frameTwo;
    this.viewPager = viewPager;
  }

  /** Inflates res/layout/activity_home.xml through the app's binding mapper. */
  public static HomeBinding inflate(LayoutInflater inflater) {
    // If the binding returned for activity_home is not a HomeBinding, this cast throws
    // ClassCastException.
    return (HomeBinding) androidx.databinding.ViewDataBinding.e(inflater, com.lp.diary.time.lock.R.layout.activity_home);
  }
}
