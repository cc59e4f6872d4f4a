/*
 * Holds the views of a guide pager layout for androidx data binding: three icon images, three
 * ConstraintLayout rows and a ViewPager2, each stored once in a final field by the constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

public abstract class GuidePagerBinding extends androidx.databinding.ViewDataBinding {

  public static final int ZERO;

  public final ImageView tabIconOne;

  public final ImageView tabIconTwo;

  public final ImageView tabIconThree;

  public final ConstraintLayout rowOne;

  public final ConstraintLayout rowTwo;

  public final ViewPager2 pager;

  public final ConstraintLayout rowThree;

  static {
    ZERO = 0;
  }

  /**
   * GuidePagerBindingImpl forwards its arguments here unchanged, so the argument order must match
   * between the two classes.
   */
  public GuidePagerBinding(View view, ImageView tabIconOne, ImageView tabIconTwo,
      ImageView tabIconThree, ConstraintLayout rowOne, ConstraintLayout rowTwo,
      ViewPager2 pager, ConstraintLayout rowThree) {
    super(view);
    this.tabIconOne = tabIconOne;
    this.tabIconTwo = tabIconTwo;
    this.tabIconThree = tabIconThree;
    this.rowOne = rowOne;
    this.rowTwo = rowTwo;
    this.pager = pager;
    this.rowThree = rowThree;
  }
}
