/*
 * Holds the views of a form-style page for androidx view binding: a root LinearLayout, two scroll
 * containers, five cards, three MaterialButtons, a close top bar and many labels. The constructor
 * only stores the references it is given, and nothing in this class finds or inflates a view.
 * getRoot() hands back the root the caller passed in.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.lp.common.uimodule.view.CommonCloseTopBar;

/**
 * As a ViewBinding, its one required method is getRoot(); every other member is a final reference
 * with no behaviour.
 */
public final class FormPageBinding implements androidx.viewbinding.ViewBinding {
  public final MaterialCardView cardFive;

  public final MaterialCardView cardFour;

  public final MaterialCardView cardOne;

  public final MaterialCardView cardThree;

  public final MaterialCardView cardTwo;

  public final TextView captionText;

  public final TextView infoText;

  public final TextView infoTextTwo;

  public final TextView labelOne;

  public final TextView labelTwo;

  public final LinearLayout rootLayout;

  public final LinearLayout rowOne;

  public final NestedScrollView scrollOne;

  public final NestedScrollView scrollTwo;

  public final MaterialButton primaryButton;

  public final TextView subtitleText;

  public final MaterialButton thirdButton;

  public final TextView textEight;

  public final TextView textFive;

  public final TextView textFour;

  public final TextView textOne;

  public final TextView textSeven;

  public final TextView textSix;

  public final TextView textThree;

  public final TextView textTwo;

  public final MaterialButton secondaryButton;

  public final TextView titleText;

  /**
   * The only CommonCloseTopBar on the page.
   */
  public final CommonCloseTopBar topBar;

  public final TextView valueOne;

  public final TextView valueThree;

  public final TextView valueTwo;

  /**
   * Takes 31 views by position, in an order unlike the field declarations: rootLayout comes first
   * and textEight last. Most arguments are TextViews, so a caller that swaps two still compiles
   * but binds the wrong view.
   */
  public FormPageBinding(LinearLayout rootLayout, MaterialButton primaryButton,
      TextView titleText, NestedScrollView scrollOne, TextView subtitleText,
      MaterialButton secondaryButton, TextView captionText, NestedScrollView scrollTwo,
      TextView labelOne, TextView labelTwo, MaterialCardView cardOne, TextView valueOne,
      TextView valueTwo, TextView valueThree, MaterialCardView cardTwo,
      MaterialButton thirdButton, TextView infoText, MaterialCardView cardThree,
      TextView infoTextTwo, MaterialCardView cardFour, TextView textOne, TextView textTwo,
      TextView textThree, TextView textFour, LinearLayout rowOne, TextView textFive,
      TextView textSix, CommonCloseTopBar topBar, TextView textSeven,
      MaterialCardView cardFive, TextView textEight) {
    // All fields are final, so each must be assigned exactly once in this constructor, or
    // compilation fails.
    this.rootLayout = rootLayout;
    this.primaryButton = primaryButton;
    this.titleText = titleText;
    this.scrollOne = scrollOne;
    this.subtitleText = subtitleText;
    this.secondaryButton = secondaryButton;
    this.captionText = captionText;
    this.scrollTwo = scrollTwo;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.cardOne = cardOne;
    this.valueOne = valueOne;
    this.valueTwo = valueTwo;
    this.valueThree = valueThree;
    this.cardTwo = cardTwo;
    this.thirdButton = thirdButton;
    this.infoText = infoText;
    this.cardThree = cardThree;
    this.infoTextTwo = infoTextTwo;
    this.cardFour = cardFour;
    this.textOne = textOne;
    this.textTwo = textTwo;
    this.textThree = textThree;
    this.textFour = textFour;
    this.rowOne = rowOne;
    this.textFive = textFive;
    this.textSix = textSix;
    this.topBar = topBar;
    this.textSeven = textSeven;
    this.cardFive = cardFive;
    this.textEight = textEight;
  }

  /**
   * Returns rootLayout, the constructor's first argument, so the root is whatever the caller
   * passed there rather than a view looked up here.
   */
  @Override
  public final View getRoot() {
    return rootLayout;
  }

}
