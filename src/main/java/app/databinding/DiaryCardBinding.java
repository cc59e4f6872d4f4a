// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/diary_card.xml, with the members its callers use.
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.card.MaterialCardView;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds the views of a card whose root is itself a MaterialCardView, each child found once in
 * bind.
 */
public final class DiaryCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Same object as the root: the constructor sets it from rootView, so it equals what getRoot
   * returns and is never searched for by id.
   */
  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView juTimeText;

  @NonNull
  public final ImageView btnArrow;

  @NonNull
  public final ImageView normalEmoji;

  @NonNull
  public final ImageView showEmoji;

  @NonNull
  public final ImageView gridImage;

  @NonNull
  public final FrameLayout fadeContainer;

  @NonNull
  public final LinearLayout noEntry;

  /**
   * There is no cardView parameter, because the root fills both rootView and cardView. The other
   * parameters follow field order; four of them are ImageViews, so swapping two of these compiles
   * and shows images in the wrong places.
   */
  public DiaryCardBinding(@NonNull MaterialCardView rootView, @NonNull TextView date, @NonNull TextView juTimeText, @NonNull ImageView btnArrow, @NonNull ImageView normalEmoji, @NonNull ImageView showEmoji, @NonNull ImageView gridImage, @NonNull FrameLayout fadeContainer, @NonNull LinearLayout noEntry) {
    this.rootView = rootView;
    this.cardView = rootView;
    this.date = date;
    this.juTimeText = juTimeText;
    this.btnArrow = btnArrow;
    this.normalEmoji = normalEmoji;
    this.showEmoji = showEmoji;
    this.gridImage = gridImage;
    this.fadeContainer = fadeContainer;
    this.noEntry = noEntry;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    // Returns the card root, the same reference as cardView.
    return rootView;
  }

  @NonNull
  public static DiaryCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiaryCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only supplies layout params and addView does the attaching;
    // a null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.diary_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiaryCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Eight lookups from date to noEntry, each setting id first. If showEmoji is missing after
    // date, juTimeText, btnArrow and normalEmoji were found, id is left at showEmoji and
    // gridImage, fadeContainer and noEntry are skipped.
    missingId: {
      id = R.id.date;
      TextView date = rootView.findViewById(id);
      if (date == null) {
        break missingId;
      }

      id = R.id.juTimeText;
      TextView juTimeText = rootView.findViewById(id);
      if (juTimeText == null) {
        break missingId;
      }

      id = R.id.btnArrow;
      ImageView btnArrow = rootView.findViewById(id);
      if (btnArrow == null) {
        break missingId;
      }

      id = R.id.normalEmoji;
      ImageView normalEmoji = rootView.findViewById(id);
      if (normalEmoji == null) {
        break missingId;
      }

      id = R.id.showEmoji;
      ImageView showEmoji = rootView.findViewById(id);
      if (showEmoji == null) {
        break missingId;
      }

      id = R.id.gridImage;
      ImageView gridImage = rootView.findViewById(id);
      if (gridImage == null) {
        break missingId;
      }

      id = R.id.fadeContainer;
      FrameLayout fadeContainer = rootView.findViewById(id);
      if (fadeContainer == null) {
        break missingId;
      }

      id = R.id.noEntry;
      LinearLayout noEntry = rootView.findViewById(id);
      if (noEntry == null) {
        break missingId;
      }

      // The cast to MaterialCardView is what lets the root also serve as cardView; a layout whose
      // root is another type throws ClassCastException here.
      return new DiaryCardBinding((MaterialCardView) rootView, date, juTimeText, btnArrow, normalEmoji, showEmoji, gridImage, fadeContainer, noEntry);
    }
    // Resolves the id held at the break into its resource name; only the first missing view is
    // named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
