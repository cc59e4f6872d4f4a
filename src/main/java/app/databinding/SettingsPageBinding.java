/*
 * Holds the views of a settings page for androidx view binding, as a fixed set of references the
 * constructor stores in final fields. These include text labels, cards, constraint rows, three
 * radio buttons, four SwitchButtons, one EditText, two scroll views and fourteen plain Views. No
 * lookup happens here, so every view comes from whoever calls the constructor. getRoot() returns
 * the outer scroll view.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.card.MaterialCardView;
import com.lp.common.uimodule.switcher.SwitchButton;

/**
 * As a ViewBinding, its only required method is getRoot(); all other members are final fields with
 * no behaviour.
 */
public final class SettingsPageBinding implements androidx.viewbinding.ViewBinding {
  /**
   * The outer NestedScrollView that getRoot() returns. It is distinct from scrollView, a second
   * NestedScrollView held as an ordinary field.
   */
  public final NestedScrollView rootScrollView;
  /**
   * Typed only as View, so any view class fits here. Fourteen fields, viewOne to viewFourteen,
   * share this type and cannot be told apart by type.
   */
  public final View viewOne;
  public final View viewTwo;
  public final View viewThree;
  public final MaterialCardView cardOne;
  public final MaterialCardView cardTwo;
  public final MaterialCardView cardThree;
  public final TextView textOne;
  public final TextView textTwo;
  public final TextView textThree;
  public final TextView textFour;
  public final TextView textFive;
  public final TextView textSix;
  public final TextView textSeven;
  public final TextView textEight;
  public final TextView textNine;
  public final TextView textTen;
  public final TextView textEleven;
  public final View viewFour;
  public final View viewFive;
  public final ImageView imageOne;
  public final View viewSix;
  public final ImageView imageTwo;
  /**
   * Seven ConstraintLayouts, layoutOne to layoutSeven, are spread through the list because the
   * fields follow the constructor's argument order.
   */
  public final ConstraintLayout layoutOne;
  public final ConstraintLayout layoutTwo;
  public final ConstraintLayout layoutThree;
  public final ConstraintLayout layoutFour;
  public final ConstraintLayout layoutFive;
  public final MaterialCardView cardFour;
  public final ConstraintLayout layoutSix;
  /**
   * Three RadioButtons held as plain references; this class sets up no grouping or checked state
   * between them.
   */
  public final RadioButton radioOne;
  public final RadioButton radioTwo;
  public final RadioButton radioThree;
  public final NestedScrollView scrollView;
  public final ConstraintLayout layoutSeven;
  /**
   * Four SwitchButtons from the shared UI module, held as references only.
   */
  public final SwitchButton switchOne;
  public final SwitchButton switchTwo;
  public final SwitchButton switchThree;
  public final SwitchButton switchFour;
  public final TextView textTwelve;
  public final TextView textThirteen;
  public final TextView textFourteen;
  public final TextView textFifteen;
  public final TextView textSixteen;
  public final TextView textSeventeen;
  public final TextView textEighteen;
  public final TextView textNineteen;
  public final TextView textTwenty;
  public final TextView textTwentyOne;
  public final TextView textTwentyTwo;
  public final TextView textTwentyThree;
  public final EditText editText;
  public final TextView textTwentyFour;
  public final TextView textTwentyFive;
  public final TextView textTwentySix;
  public final View viewSeven;
  public final View viewEight;
  public final View viewNine;
  public final View viewTen;
  public final View viewEleven;
  public final View viewTwelve;
  public final View viewThirteen;
  public final View viewFourteen;

  /**
   * Takes 63 views by position, in the same order as the field declarations, with the root first.
   * Many share a type (26 TextViews and 14 Views), so swapping two still compiles but binds the
   * wrong view.
   */
  public SettingsPageBinding(NestedScrollView rootScrollView, View viewOne, View viewTwo,
      View viewThree, MaterialCardView cardOne, MaterialCardView cardTwo,
      MaterialCardView cardThree, TextView textOne, TextView textTwo, TextView textThree,
      TextView textFour, TextView textFive, TextView textSix, TextView textSeven,
      TextView textEight, TextView textNine, TextView textTen, TextView textEleven,
      View viewFour, View viewFive, ImageView imageOne, View viewSix, ImageView imageTwo,
      ConstraintLayout layoutOne, ConstraintLayout layoutTwo, ConstraintLayout layoutThree,
      ConstraintLayout layoutFour, ConstraintLayout layoutFive, MaterialCardView cardFour,
      ConstraintLayout layoutSix, RadioButton radioOne, RadioButton radioTwo,
      RadioButton radioThree, NestedScrollView scrollView, ConstraintLayout layoutSeven,
      SwitchButton switchOne, SwitchButton switchTwo, SwitchButton switchThree,
      SwitchButton switchFour, TextView textTwelve, TextView textThirteen,
      TextView textFourteen, TextView textFifteen, TextView textSixteen,
      TextView textSeventeen, TextView textEighteen, TextView textNineteen,
      TextView textTwenty, TextView textTwentyOne, TextView textTwentyTwo,
      TextView textTwentyThree, EditText editText, TextView textTwentyFour,
      TextView textTwentyFive, TextView textTwentySix, View viewSeven, View viewEight,
      View viewNine, View viewTen, View viewEleven, View viewTwelve, View viewThirteen,
      View viewFourteen) {
    // Every field is final, so each must be assigned exactly once here; dropping an assignment is
    // a compile error.
    this.rootScrollView = rootScrollView;
    this.viewOne = viewOne;
    this.viewTwo = viewTwo;
    this.viewThree = viewThree;
    this.cardOne = cardOne;
    this.cardTwo = cardTwo;
    this.cardThree = cardThree;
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
    this.textEleven = textEleven;
    this.viewFour = viewFour;
    this.viewFive = viewFive;
    this.imageOne = imageOne;
    this.viewSix = viewSix;
    this.imageTwo = imageTwo;
    this.layoutOne = layoutOne;
    this.layoutTwo = layoutTwo;
    this.layoutThree = layoutThree;
    this.layoutFour = layoutFour;
    this.layoutFive = layoutFive;
    this.cardFour = cardFour;
    this.layoutSix = layoutSix;
    this.radioOne = radioOne;
    this.radioTwo = radioTwo;
    this.radioThree = radioThree;
    this.scrollView = scrollView;
    this.layoutSeven = layoutSeven;
    this.switchOne = switchOne;
    this.switchTwo = switchTwo;
    this.switchThree = switchThree;
    this.switchFour = switchFour;
    this.textTwelve = textTwelve;
    this.textThirteen = textThirteen;
    this.textFourteen = textFourteen;
    this.textFifteen = textFifteen;
    this.textSixteen = textSixteen;
    this.textSeventeen = textSeventeen;
    this.textEighteen = textEighteen;
    this.textNineteen = textNineteen;
    this.textTwenty = textTwenty;
    this.textTwentyOne = textTwentyOne;
    this.textTwentyTwo = textTwentyTwo;
    this.textTwentyThree = textTwentyThree;
    this.editText = editText;
    this.textTwentyFour = textTwentyFour;
    this.textTwentyFive = textTwentyFive;
    this.textTwentySix = textTwentySix;
    this.viewSeven = viewSeven;
    this.viewEight = viewEight;
    this.viewNine = viewNine;
    this.viewTen = viewTen;
    this.viewEleven = viewEleven;
    this.viewTwelve = viewTwelve;
    this.viewThirteen = viewThirteen;
    this.viewFourteen = viewFourteen;
  }

  @Override
  public final View getRoot() {
    // Returns rootScrollView, the first constructor argument.
    return rootScrollView;
  }
}
