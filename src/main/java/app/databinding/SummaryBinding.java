/*
 * Holds and resolves the views of the summary screen for androidx view binding. inflate builds
 * activity_summary without a parent and passes the root to bind. bind casts the root itself and
 * finds each child by id in a fixed order, stopping with a NullPointerException at the first id it
 * cannot find. It then builds the binding through the 44-argument constructor. The six weather and
 * mood switch views are not constructor arguments; bind sets them on the new object afterwards, so
 * they are non-final and stay null on a binding created by calling the constructor directly.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.lp.diary.time.lock.R;
import com.lp.diary.time.lock.feature.summary.DonutChart;
import com.lp.diary.time.lock.feature.summary.LoopingRecyclerView;

/**
 * Unlike the data-binding classes beside it, this class has no subclass and no dirty state; bind
 * is the one place that ties ids to fields.
 */
public final class SummaryBinding implements androidx.viewbinding.ViewBinding {
  public final ConstraintLayout bodyRow;

  public final MaterialCardView cardOne;

  public final MaterialCardView cardThree;

  public final MaterialCardView cardTwo;

  public final ConstraintLayout footerRow;

  public final ConstraintLayout headerRow;

  public final FrameLayout frameFive;

  public final FrameLayout frameFour;

  public final FrameLayout frameOne;

  public final FrameLayout frameThree;

  public final FrameLayout frameTwo;

  public final ImageView iconEight;

  public final ImageView iconEleven;

  public final ImageView iconFive;

  public final ImageView iconFour;

  public final ImageView iconNine;

  public final ImageView iconOne;

  public final ImageView iconSeven;

  public final ImageView iconSix;

  public final ImageView iconTen;

  public final ImageView iconThree;

  public final ImageView iconTwo;

  public final View dividerOne;

  public final View dividerThree;

  public final View dividerTwo;

  public final DonutChart donutChart;

  public final LoopingRecyclerView recyclerOne;

  public final LoopingRecyclerView recyclerThree;

  public final LoopingRecyclerView recyclerTwo;

  /**
   * Not looked up by id: bind casts the root view itself into this field, so getRoot() returns the
   * very view passed to bind.
   */
  public final ConstraintLayout rootLayout;

  public final ConstraintLayout rowFour;

  public final ConstraintLayout rowOne;

  public final ConstraintLayout rowThree;

  public final ConstraintLayout rowTwo;

  public final TextView textEight;

  public final TextView textFive;

  public final TextView textFour;

  public final TextView textNine;

  public final TextView textOne;

  public final TextView textSeven;

  public final TextView textSix;

  public final TextView textTen;

  public final TextView textThree;

  public final TextView textTwo;

  /** The weather/mood switch: the selected and unselected backgrounds and the pull flags. */
  public View selectedWeatherBg;

  /**
   * Unlike the fields above, these six are mutable because bind assigns them after the constructor
   * returns. Code that reads them on a binding not made through bind sees null.
   */
  public View unselectedWeatherBg;

  public View selectedMoodBg;

  public View unselectedMoodBg;

  public ImageView ivWeatherPullFlag;

  public ImageView ivMoodPullFlag;

  /**
   * Stores 44 views by position, with the root first. The order differs from the field
   * declarations, and many arguments share a type (eleven ImageViews, ten TextViews, eight
   * ConstraintLayouts, five FrameLayouts). bind's call must keep this exact order, or views land
   * in the wrong fields without any compile error.
   */
  public SummaryBinding(ConstraintLayout rootLayout, ConstraintLayout rowOne,
      ConstraintLayout rowTwo, MaterialCardView cardOne, MaterialCardView cardTwo,
      MaterialCardView cardThree, ConstraintLayout rowThree, View dividerOne,
      View dividerTwo, View dividerThree, DonutChart donutChart, ImageView iconOne,
      ImageView iconTwo, ImageView iconThree, ImageView iconFour, ImageView iconFive,
      ImageView iconSix, ImageView iconSeven, ImageView iconEight, ImageView iconNine,
      ImageView iconTen, ConstraintLayout rowFour, ConstraintLayout headerRow,
      FrameLayout frameOne, ConstraintLayout bodyRow, ConstraintLayout footerRow,
      LoopingRecyclerView recyclerOne, LoopingRecyclerView recyclerTwo,
      LoopingRecyclerView recyclerThree, FrameLayout frameTwo, FrameLayout frameThree,
      ImageView iconEleven, TextView textOne, TextView textTwo, TextView textThree,
      TextView textFour, TextView textFive, TextView textSix, TextView textSeven,
      TextView textEight, TextView textNine, TextView textTen, FrameLayout frameFour,
      FrameLayout frameFive) {
    this.rootLayout = rootLayout;
    this.rowOne = rowOne;
    this.rowTwo = rowTwo;
    this.cardOne = cardOne;
    this.cardTwo = cardTwo;
    this.cardThree = cardThree;
    this.rowThree = rowThree;
    this.dividerOne = dividerOne;
    this.dividerTwo = dividerTwo;
    this.dividerThree = dividerThree;
    this.donutChart = donutChart;
    this.iconOne = iconOne;
    this.iconTwo = iconTwo;
    this.iconThree = iconThree;
    this.iconFour = iconFour;
    this.iconFive = iconFive;
    this.iconSix = iconSix;
    this.iconSeven = iconSeven;
    this.iconEight = iconEight;
    this.iconNine = iconNine;
    this.iconTen = iconTen;
    this.rowFour = rowFour;
    this.headerRow = headerRow;
    this.frameOne = frameOne;
    this.bodyRow = bodyRow;
    this.footerRow = footerRow;
    this.recyclerOne = recyclerOne;
    this.recyclerTwo = recyclerTwo;
    this.recyclerThree = recyclerThree;
    this.frameTwo = frameTwo;
    this.frameThree = frameThree;
    this.iconEleven = iconEleven;
    this.textOne = textOne;
    this.textTwo = textTwo;
    this.textThree = textThree;
    this.textFour = textFour;
    this.textFive = textFive;
    this.textSix = textSix;
    this.textSeven = textSeven;
    this.textEight = textEight;
    this.textNine = textNine;
    this.textTen = textTen;
    this.frameFour = frameFour;
    this.frameFive = frameFive;
  }

  /**
   * A null parent with attachToRoot false returns the layout's own root, detached and with its
   * parent layout attributes left unapplied. bind then does every lookup on that root, and its
   * result is returned.
   */
  public static SummaryBinding inflate(LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.activity_summary, null, false));
  }

  /** Finds each view of activity_summary by its id; a missing one throws with the id's name. */
  public static SummaryBinding bind(View rootView) {
    // The root is cast, not searched for, so a layout whose root is not a ConstraintLayout fails
    // here with ClassCastException before any id lookup.
    ConstraintLayout rootLayout = (ConstraintLayout) rootView;
    // findViewById searches the root and its descendants. Its result is assigned straight to the
    // declared type, so a view of another class under this id throws ClassCastException rather
    // than the missing-view error.
    ConstraintLayout rowOne = rootView.findViewById(R.id.rowOne);
    // Each lookup is checked at once, so the first absent id ends bind. If rowOne is missing, no
    // later id is tried and the message names rowOne.
    if (rowOne == null) throw missing(rootView, R.id.rowOne);
    ConstraintLayout rowTwo = rootView.findViewById(R.id.rowTwo);
    if (rowTwo == null) throw missing(rootView, R.id.rowTwo);
    MaterialCardView cardOne = rootView.findViewById(R.id.cardOne);
    if (cardOne == null) throw missing(rootView, R.id.cardOne);
    MaterialCardView cardTwo = rootView.findViewById(R.id.cardTwo);
    if (cardTwo == null) throw missing(rootView, R.id.cardTwo);
    MaterialCardView cardThree = rootView.findViewById(R.id.cardThree);
    if (cardThree == null) throw missing(rootView, R.id.cardThree);
    ConstraintLayout rowThree = rootView.findViewById(R.id.rowThree);
    if (rowThree == null) throw missing(rootView, R.id.rowThree);
    View dividerOne = rootView.findViewById(R.id.dividerOne);
    if (dividerOne == null) throw missing(rootView, R.id.dividerOne);
    View dividerTwo = rootView.findViewById(R.id.dividerTwo);
    if (dividerTwo == null) throw missing(rootView, R.id.dividerTwo);
    View dividerThree = rootView.findViewById(R.id.dividerThree);
    if (dividerThree == null) throw missing(rootView, R.id.dividerThree);
    // The chart and the LoopingRecyclerViews further down are app views, but their lookups follow
    // the same id-then-null-check pattern.
    DonutChart donutChart = rootView.findViewById(R.id.donutChart);
    if (donutChart == null) throw missing(rootView, R.id.donutChart);
    ImageView iconOne = rootView.findViewById(R.id.iconOne);
    if (iconOne == null) throw missing(rootView, R.id.iconOne);
    ImageView iconTwo = rootView.findViewById(R.id.iconTwo);
    if (iconTwo == null) throw missing(rootView, R.id.iconTwo);
    ImageView iconThree = rootView.findViewById(R.id.iconThree);
    if (iconThree == null) throw missing(rootView, R.id.iconThree);
    ImageView iconFour = rootView.findViewById(R.id.iconFour);
    if (iconFour == null) throw missing(rootView, R.id.iconFour);
    ImageView iconFive = rootView.findViewById(R.id.iconFive);
    if (iconFive == null) throw missing(rootView, R.id.iconFive);
    ImageView iconSix = rootView.findViewById(R.id.iconSix);
    if (iconSix == null) throw missing(rootView, R.id.iconSix);
    ImageView iconSeven = rootView.findViewById(R.id.iconSeven);
    if (iconSeven == null) throw missing(rootView, R.id.iconSeven);
    ImageView iconEight = rootView.findViewById(R.id.iconEight);
    if (iconEight == null) throw missing(rootView, R.id.iconEight);
    ImageView iconNine = rootView.findViewById(R.id.iconNine);
    if (iconNine == null) throw missing(rootView, R.id.iconNine);
    ImageView iconTen = rootView.findViewById(R.id.iconTen);
    if (iconTen == null) throw missing(rootView, R.id.iconTen);
    ConstraintLayout rowFour = rootView.findViewById(R.id.rowFour);
    if (rowFour == null) throw missing(rootView, R.id.rowFour);
    ConstraintLayout headerRow = rootView.findViewById(R.id.headerRow);
    if (headerRow == null) throw missing(rootView, R.id.headerRow);
    FrameLayout frameOne = rootView.findViewById(R.id.frameOne);
    if (frameOne == null) throw missing(rootView, R.id.frameOne);
    ConstraintLayout bodyRow = rootView.findViewById(R.id.bodyRow);
    if (bodyRow == null) throw missing(rootView, R.id.bodyRow);
    ConstraintLayout footerRow = rootView.findViewById(R.id.footerRow);
    if (footerRow == null) throw missing(rootView, R.id.footerRow);
    LoopingRecyclerView recyclerOne = rootView.findViewById(R.id.recyclerOne);
    if (recyclerOne == null) throw missing(rootView, R.id.recyclerOne);
    LoopingRecyclerView recyclerTwo = rootView.findViewById(R.id.recyclerTwo);
    if (recyclerTwo == null) throw missing(rootView, R.id.recyclerTwo);
    LoopingRecyclerView recyclerThree = rootView.findViewById(R.id.recyclerThree);
    if (recyclerThree == null) throw missing(rootView, R.id.recyclerThree);
    FrameLayout frameTwo = rootView.findViewById(R.id.frameTwo);
    if (frameTwo == null) throw missing(rootView, R.id.frameTwo);
    FrameLayout frameThree = rootView.findViewById(R.id.frameThree);
    if (frameThree == null) throw missing(rootView, R.id.frameThree);
    ImageView iconEleven = rootView.findViewById(R.id.iconEleven);
    if (iconEleven == null) throw missing(rootView, R.id.iconEleven);
    // The ten TextViews are checked after the cards, icons and frames. So if a layout lacks both
    // cardTwo and textOne, the error names cardTwo.
    TextView textOne = rootView.findViewById(R.id.textOne);
    if (textOne == null) throw missing(rootView, R.id.textOne);
    TextView textTwo = rootView.findViewById(R.id.textTwo);
    if (textTwo == null) throw missing(rootView, R.id.textTwo);
    TextView textThree = rootView.findViewById(R.id.textThree);
    if (textThree == null) throw missing(rootView, R.id.textThree);
    TextView textFour = rootView.findViewById(R.id.textFour);
    if (textFour == null) throw missing(rootView, R.id.textFour);
    TextView textFive = rootView.findViewById(R.id.textFive);
    if (textFive == null) throw missing(rootView, R.id.textFive);
    TextView textSix = rootView.findViewById(R.id.textSix);
    if (textSix == null) throw missing(rootView, R.id.textSix);
    TextView textSeven = rootView.findViewById(R.id.textSeven);
    if (textSeven == null) throw missing(rootView, R.id.textSeven);
    TextView textEight = rootView.findViewById(R.id.textEight);
    if (textEight == null) throw missing(rootView, R.id.textEight);
    TextView textNine = rootView.findViewById(R.id.textNine);
    if (textNine == null) throw missing(rootView, R.id.textNine);
    TextView textTen = rootView.findViewById(R.id.textTen);
    if (textTen == null) throw missing(rootView, R.id.textTen);
    FrameLayout frameFour = rootView.findViewById(R.id.frameFour);
    if (frameFour == null) throw missing(rootView, R.id.frameFour);
    FrameLayout frameFive = rootView.findViewById(R.id.frameFive);
    if (frameFive == null) throw missing(rootView, R.id.frameFive);
    // These six pass the same id check but stay in locals until the binding exists, because the
    // constructor has no parameters for them.
    View selectedWeatherBg = rootView.findViewById(R.id.selectedWeatherBg);
    if (selectedWeatherBg == null) throw missing(rootView, R.id.selectedWeatherBg);
    View unselectedWeatherBg = rootView.findViewById(R.id.unselectedWeatherBg);
    if (unselectedWeatherBg == null) throw missing(rootView, R.id.unselectedWeatherBg);
    View selectedMoodBg = rootView.findViewById(R.id.selectedMoodBg);
    if (selectedMoodBg == null) throw missing(rootView, R.id.selectedMoodBg);
    View unselectedMoodBg = rootView.findViewById(R.id.unselectedMoodBg);
    if (unselectedMoodBg == null) throw missing(rootView, R.id.unselectedMoodBg);
    ImageView ivWeatherPullFlag = rootView.findViewById(R.id.ivWeatherPullFlag);
    if (ivWeatherPullFlag == null) throw missing(rootView, R.id.ivWeatherPullFlag);
    ImageView ivMoodPullFlag = rootView.findViewById(R.id.ivMoodPullFlag);
    if (ivMoodPullFlag == null) throw missing(rootView, R.id.ivMoodPullFlag);
    // The binding is created only after every lookup has succeeded, so bind never returns a partly
    // filled object.
    SummaryBinding binding = new SummaryBinding(rootLayout, rowOne, rowTwo, cardOne, cardTwo, cardThree, rowThree, dividerOne, dividerTwo, dividerThree, donutChart, iconOne, iconTwo, iconThree, iconFour, iconFive, iconSix, iconSeven, iconEight, iconNine, iconTen, rowFour, headerRow, frameOne, bodyRow, footerRow, recyclerOne, recyclerTwo, recyclerThree, frameTwo, frameThree, iconEleven, textOne, textTwo, textThree, textFour, textFive, textSix, textSeven, textEight, textNine, textTen, frameFour, frameFive);
    // Sets the six non-final fields; they are the only members not passed through the constructor.
    binding.selectedWeatherBg = selectedWeatherBg;
    binding.unselectedWeatherBg = unselectedWeatherBg;
    binding.selectedMoodBg = selectedMoodBg;
    binding.unselectedMoodBg = unselectedMoodBg;
    binding.ivWeatherPullFlag = ivWeatherPullFlag;
    binding.ivMoodPullFlag = ivMoodPullFlag;
    return binding;
  }

  /**
   * Builds the exception but does not throw it; each caller writes throw missing(...), so the
   * branch visibly ends at the call site. getResourceName gives the full name in the form
   * package:id/entry, so a missing cardTwo yields a message ending in id/cardTwo. An id with no
   * resource name throws Resources.NotFoundException instead.
   */
  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }

  @Override
  public final View getRoot() {
    // Returns the root that bind cast, which is the view passed into bind.
    return rootLayout;
  }

}
