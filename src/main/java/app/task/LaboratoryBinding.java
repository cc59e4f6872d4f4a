// Hand-written in the form of a merged view binding: the views of res/layout/laboratory.xml (the
// laboratory screen, tag 0), and, told apart by tag, two screens of the same shape that inflate
// their own layouts and pass the views they looked up: tag 3 the China login screen, tag 7 the
// theme design screen. Those callers cast each view to its type.
package app.task;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.card.MaterialCardView;
import com.lp.common.uimodule.switcher.SwitchButton;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Each instance fills only the fields of its tag and leaves the rest null, so code reading a field
 * checks tag first; getRoot is the one view every tag has.
 */
public final class LaboratoryBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /** Which layout filled this binding: 0, 3 or 7. */
  public final int tag;

  // Tag 0 (card also for tag 7).
  public final MaterialCardView card;

  /**
   * This and the text and switch fields below are filled only by bind or the tag 0 constructor;
   * tags 3 and 7 leave them null.
   */
  public final ImageView closeLaboratory;

  public final TextView titleText;

  public final TextView subtitleText;

  public final TextView summaryText;

  public final TextView hintText;

  public final SwitchButton switchButton;

  // Tag 3.
  public final View firstCard;

  /**
   * Tag 3's views are kept as plain View, so a caller casts each one to the type its layout
   * declares.
   */
  public final View secondCard;

  public final View checkBox;

  public final View firstView;

  public final View secondView;

  public final View iconView;

  public final View agreementText;

  // Tag 7.
  public final View shade;

  public final View premiumBadge;

  public final View content;

  public final View pager;

  public final View topBar;

  public final View edge;

  /**
   * Used by bind for the laboratory layout: tag is fixed at 0 and all tag 3 and tag 7 fields are
   * null.
   */
  public LaboratoryBinding(@NonNull View rootView, @NonNull MaterialCardView card,
      @NonNull ImageView closeLaboratory, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull TextView summaryText, @NonNull TextView hintText,
      @NonNull SwitchButton switchButton) {
    this(rootView, 0, card, closeLaboratory, titleText, subtitleText, summaryText, hintText,
        switchButton, null, null, null, null, null, null, null, null, null, null, null, null, null);
  }

  /**
   * Maps a to g by position according to tag: for 3 they fill firstCard to agreementText in order;
   * for 7, a is cast to MaterialCardView as card and b to g fill shade to edge. Any other tag
   * keeps every view field null, and tag 7 with an a that is not a MaterialCardView throws
   * ClassCastException.
   */
  public LaboratoryBinding(@NonNull View rootView, @NonNull View a, @NonNull View b,
      @NonNull View c, @NonNull View d, @NonNull View e, @NonNull View f, @NonNull View g,
      int tag) {
    this(rootView, tag, tag == 7 ? (MaterialCardView) a : null, null, null, null, null, null, null,
        tag == 3 ? a : null, tag == 3 ? b : null, tag == 3 ? c : null, tag == 3 ? d : null,
        tag == 3 ? e : null, tag == 3 ? f : null, tag == 3 ? g : null,
        tag == 7 ? b : null, tag == 7 ? c : null, tag == 7 ? d : null, tag == 7 ? e : null,
        tag == 7 ? f : null, tag == 7 ? g : null);
  }

  /**
   * Both public constructors end here, so every field is assigned exactly once.
   */
  private LaboratoryBinding(View rootView, int tag, MaterialCardView card,
      ImageView closeLaboratory, TextView titleText, TextView subtitleText, TextView summaryText,
      TextView hintText, SwitchButton switchButton, View firstCard, View secondCard, View checkBox,
      View firstView, View secondView, View iconView, View agreementText, View shade,
      View premiumBadge, View content, View pager, View topBar, View edge) {
    this.rootView = rootView;
    this.tag = tag;
    this.card = card;
    this.closeLaboratory = closeLaboratory;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.summaryText = summaryText;
    this.hintText = hintText;
    this.switchButton = switchButton;
    this.firstCard = firstCard;
    this.secondCard = secondCard;
    this.checkBox = checkBox;
    this.firstView = firstView;
    this.secondView = secondView;
    this.iconView = iconView;
    this.agreementText = agreementText;
    this.shade = shade;
    this.premiumBadge = premiumBadge;
    this.content = content;
    this.pager = pager;
    this.topBar = topBar;
    this.edge = edge;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LaboratoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflated root's layout parameters are not resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LaboratoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that root is the layout's own top view, which bind searches; when
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.laboratory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LaboratoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each lookup, so on a break it still holds the first missing view's id; for
    // example, a layout without titleText leaves id equal to R.id.titleText.
    missingId: {
      id = R.id.card;
      MaterialCardView card = rootView.findViewById(id);
      if (card == null) {
        break missingId;
      }

      id = R.id.closeLaboratory;
      ImageView closeLaboratory = rootView.findViewById(id);
      if (closeLaboratory == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.summaryText;
      TextView summaryText = rootView.findViewById(id);
      if (summaryText == null) {
        break missingId;
      }

      id = R.id.hintText;
      TextView hintText = rootView.findViewById(id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.switchButton;
      SwitchButton switchButton = rootView.findViewById(id);
      if (switchButton == null) {
        break missingId;
      }

      // Reached only when all seven views were found.
      return new LaboratoryBinding(rootView, card, closeLaboratory, titleText, subtitleText,
          summaryText, hintText, switchButton);
    }
    // The resource name of the failing id goes into the message, so the exception names the
    // missing view and not just a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
