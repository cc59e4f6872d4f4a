// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/about.xml, with the members its callers use.
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.card.MaterialCardView;
import com.lp.common.uimodule.view.CommonCloseTopBar;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds one view per public field, each found once in bind and never reassigned; callers get an
 * instance through inflate or bind, since the constructor only stores what it is given.
 */
public final class AboutBinding implements ViewBinding {
  /**
   * Private so that the root is reached only through getRoot; bind fills it with the same view it
   * searched, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CommonCloseTopBar topBar;

  @NonNull
  public final View background;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final LinearLayout section1;

  @NonNull
  public final TextView label1;

  @NonNull
  public final TextView versionText;

  @NonNull
  public final LinearLayout linkItem1;

  @NonNull
  public final LinearLayout linkItem2;

  @NonNull
  public final LinearLayout section2;

  @NonNull
  public final TextView label2;

  @NonNull
  public final LinearLayout premiumItem;

  @NonNull
  public final LinearLayout beianItem;

  @NonNull
  public final LinearLayout section3;

  @NonNull
  public final TextView label3;

  @NonNull
  public final LinearLayout clickItem;

  @NonNull
  public final TextView label4;

  @NonNull
  public final TextView feedbackItem;

  public AboutBinding(@NonNull ConstraintLayout rootView, @NonNull CommonCloseTopBar topBar, @NonNull View background, @NonNull MaterialCardView card, @NonNull LinearLayout section1, @NonNull TextView label1, @NonNull TextView versionText, @NonNull LinearLayout linkItem1, @NonNull LinearLayout linkItem2, @NonNull LinearLayout section2, @NonNull TextView label2, @NonNull LinearLayout premiumItem, @NonNull LinearLayout beianItem, @NonNull LinearLayout section3, @NonNull TextView label3, @NonNull LinearLayout clickItem, @NonNull TextView label4, @NonNull TextView feedbackItem) {
    this.rootView = rootView;
    this.topBar = topBar;
    this.background = background;
    this.card = card;
    this.section1 = section1;
    this.label1 = label1;
    this.versionText = versionText;
    this.linkItem1 = linkItem1;
    this.linkItem2 = linkItem2;
    this.section2 = section2;
    this.label2 = label2;
    this.premiumItem = premiumItem;
    this.beianItem = beianItem;
    this.section3 = section3;
    this.label3 = label3;
    this.clickItem = clickItem;
    this.label4 = label4;
    this.feedbackItem = feedbackItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object on every call, the view that bind searched.
    return rootView;
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflated root gets no layout params from a container and is not attached;
    // the caller must add it somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater uses parent only to build layout params and
    // returns the layout's own root rather than parent; the addView below does any attaching,
    // which keeps root pointing at the inflated view for bind. When attachToParent is true, parent
    // must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so if a required view is missing the exception comes after root
    // has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labeled block is the only route to the throw below: each lookup stores its id before
    // searching, so a break leaves id naming the first view not found. findViewById searches
    // rootView and its descendants, and assigning its generic result to a typed local throws
    // ClassCastException if the view with that id has another type.
    missingId: {
      id = R.id.topBar;
      CommonCloseTopBar topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.background;
      View background = rootView.findViewById(id);
      if (background == null) {
        break missingId;
      }

      id = R.id.card;
      MaterialCardView card = rootView.findViewById(id);
      if (card == null) {
        break missingId;
      }

      id = R.id.section1;
      LinearLayout section1 = rootView.findViewById(id);
      if (section1 == null) {
        break missingId;
      }

      id = R.id.label1;
      TextView label1 = rootView.findViewById(id);
      if (label1 == null) {
        break missingId;
      }

      id = R.id.versionText;
      TextView versionText = rootView.findViewById(id);
      if (versionText == null) {
        break missingId;
      }

      id = R.id.linkItem1;
      LinearLayout linkItem1 = rootView.findViewById(id);
      if (linkItem1 == null) {
        break missingId;
      }

      id = R.id.linkItem2;
      LinearLayout linkItem2 = rootView.findViewById(id);
      if (linkItem2 == null) {
        break missingId;
      }

      id = R.id.section2;
      LinearLayout section2 = rootView.findViewById(id);
      if (section2 == null) {
        break missingId;
      }

      id = R.id.label2;
      TextView label2 = rootView.findViewById(id);
      if (label2 == null) {
        break missingId;
      }

      id = R.id.premiumItem;
      LinearLayout premiumItem = rootView.findViewById(id);
      if (premiumItem == null) {
        break missingId;
      }

      id = R.id.beianItem;
      LinearLayout beianItem = rootView.findViewById(id);
      if (beianItem == null) {
        break missingId;
      }

      id = R.id.section3;
      LinearLayout section3 = rootView.findViewById(id);
      if (section3 == null) {
        break missingId;
      }

      id = R.id.label3;
      TextView label3 = rootView.findViewById(id);
      if (label3 == null) {
        break missingId;
      }

      id = R.id.clickItem;
      LinearLayout clickItem = rootView.findViewById(id);
      if (clickItem == null) {
        break missingId;
      }

      id = R.id.label4;
      TextView label4 = rootView.findViewById(id);
      if (label4 == null) {
        break missingId;
      }

      id = R.id.feedbackItem;
      TextView feedbackItem = rootView.findViewById(id);
      if (feedbackItem == null) {
        break missingId;
      }

      // Reached only when every lookup found a view; the cast requires the layout's root to be a
      // ConstraintLayout, otherwise ClassCastException.
      return new AboutBinding((ConstraintLayout) rootView, topBar, background, card, section1, label1, versionText, linkItem1, linkItem2, section2, label2, premiumItem, beianItem, section3, label3, clickItem, label4, feedbackItem);
    }
    // A local may share the label's name because Java keeps labels and variables in separate
    // namespaces. If topBar and background are found but card is not, id still holds card's id,
    // getResourceName turns it into its full resource name, and no later view is searched.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first absent view in lookup order is reported; once that one is added, the next
    // absent one, if any, surfaces on the following run.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
