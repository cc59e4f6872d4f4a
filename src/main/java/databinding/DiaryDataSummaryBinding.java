// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/diary_data_summary.xml, with the members its callers use.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.card.MaterialCardView;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Typed access to the diary statistics card: eight count and description TextViews, plus an
 * auto-record group of a ConstraintLayout, a card and an image, all under a ConstraintLayout root.
 */
public final class DiaryDataSummaryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView totalDiariesCount;

  @NonNull
  public final TextView totalDiariesCountDesc;

  @NonNull
  public final TextView totalDaysCount;

  @NonNull
  public final TextView totalDaysCountDesc;

  @NonNull
  public final TextView mediaNum;

  @NonNull
  public final TextView continuousWritingRecord;

  @NonNull
  public final TextView totalCharactersCount;

  @NonNull
  public final TextView totalWritingTime;

  /**
   * A nested ConstraintLayout found by id, separate from the root.
   */
  @NonNull
  public final ConstraintLayout autoRecordView;

  @NonNull
  public final MaterialCardView autoRecordDescView;

  @NonNull
  public final ImageView autoRecordAdjustView;

  /**
   * Argument order differs from field order: the two Desc views come after totalWritingTime, not
   * beside their counts. With eight TextView parameters a misplaced argument still compiles, e.g.
   * swapping totalDiariesCount and totalDiariesCountDesc would show the count in the description
   * view.
   */
  public DiaryDataSummaryBinding(@NonNull ConstraintLayout rootView, @NonNull TextView totalDiariesCount, @NonNull TextView totalDaysCount, @NonNull TextView mediaNum, @NonNull TextView continuousWritingRecord, @NonNull TextView totalCharactersCount, @NonNull TextView totalWritingTime, @NonNull TextView totalDiariesCountDesc, @NonNull TextView totalDaysCountDesc, @NonNull ConstraintLayout autoRecordView, @NonNull MaterialCardView autoRecordDescView, @NonNull ImageView autoRecordAdjustView) {
    this.rootView = rootView;
    this.totalDiariesCount = totalDiariesCount;
    this.totalDiariesCountDesc = totalDiariesCountDesc;
    this.totalDaysCount = totalDaysCount;
    this.totalDaysCountDesc = totalDaysCountDesc;
    this.mediaNum = mediaNum;
    this.continuousWritingRecord = continuousWritingRecord;
    this.totalCharactersCount = totalCharactersCount;
    this.totalWritingTime = totalWritingTime;
    this.autoRecordView = autoRecordView;
    this.autoRecordDescView = autoRecordDescView;
    this.autoRecordAdjustView = autoRecordAdjustView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The view given to bind.
    return rootView;
  }

  @NonNull
  public static DiaryDataSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the card root's layout_ attributes are not applied and it is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiaryDataSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the card root, not parent, because attachToRoot is false; addView attaches it
    // afterwards, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.diary_data_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiaryDataSummaryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each of the eleven lookups, so the first null one breaks out with its own
    // id and none after it are searched.
    missingId: {
      id = R.id.totalDiariesCount;
      TextView totalDiariesCount = rootView.findViewById(id);
      if (totalDiariesCount == null) {
        break missingId;
      }

      id = R.id.totalDiariesCountDesc;
      TextView totalDiariesCountDesc = rootView.findViewById(id);
      if (totalDiariesCountDesc == null) {
        break missingId;
      }

      id = R.id.totalDaysCount;
      TextView totalDaysCount = rootView.findViewById(id);
      if (totalDaysCount == null) {
        break missingId;
      }

      id = R.id.totalDaysCountDesc;
      TextView totalDaysCountDesc = rootView.findViewById(id);
      if (totalDaysCountDesc == null) {
        break missingId;
      }

      id = R.id.mediaNum;
      TextView mediaNum = rootView.findViewById(id);
      if (mediaNum == null) {
        break missingId;
      }

      id = R.id.continuousWritingRecord;
      TextView continuousWritingRecord = rootView.findViewById(id);
      if (continuousWritingRecord == null) {
        break missingId;
      }

      id = R.id.totalCharactersCount;
      TextView totalCharactersCount = rootView.findViewById(id);
      if (totalCharactersCount == null) {
        break missingId;
      }

      id = R.id.totalWritingTime;
      TextView totalWritingTime = rootView.findViewById(id);
      if (totalWritingTime == null) {
        break missingId;
      }

      id = R.id.autoRecordView;
      ConstraintLayout autoRecordView = rootView.findViewById(id);
      if (autoRecordView == null) {
        break missingId;
      }

      id = R.id.autoRecordDescView;
      // The view at this id must be a MaterialCardView, or this assignment throws
      // ClassCastException.
      MaterialCardView autoRecordDescView = rootView.findViewById(id);
      if (autoRecordDescView == null) {
        break missingId;
      }

      id = R.id.autoRecordAdjustView;
      ImageView autoRecordAdjustView = rootView.findViewById(id);
      if (autoRecordAdjustView == null) {
        break missingId;
      }

      // Arguments are listed in constructor order, which puts the Desc views late; the root cast
      // to ConstraintLayout throws if the view is another type.
      return new DiaryDataSummaryBinding((ConstraintLayout) rootView, totalDiariesCount, totalDaysCount, mediaNum, continuousWritingRecord, totalCharactersCount, totalWritingTime, totalDiariesCountDesc, totalDaysCountDesc, autoRecordView, autoRecordDescView, autoRecordAdjustView);
    }
    // For example, a layout without autoRecordAdjustView reaches here with that id, and its
    // resource name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
