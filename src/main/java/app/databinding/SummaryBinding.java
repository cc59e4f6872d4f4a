package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.lp.diary.time.lock.feature.summary.DonutChart;
import com.lp.diary.time.lock.feature.summary.LoopingRecyclerView;

/**
 * Holds the summary page's views, each passed in by the caller and kept in a final field.
 * getRoot() returns rootLayout.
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

  /**
   * The three recycler fields share a type, so only their argument position tells them apart.
   */
  public final LoopingRecyclerView recyclerOne;

  public final LoopingRecyclerView recyclerThree;

  public final LoopingRecyclerView recyclerTwo;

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

  /**
   * Takes 44 views by position, including eleven ImageView, ten TextView, eight ConstraintLayout
   * and five FrameLayout, so a swapped pair of one type still compiles. Argument order also
   * differs from field order: iconEleven follows frameThree, and frameFour and frameFive come
   * last.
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
    // The assignments follow the parameter list, not the field declarations, which are sorted by
    // name.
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

  @Override
  public final View getRoot() {
    return rootLayout;
  }

}
