// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/diary_recent_record.xml, with the members its callers use.
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Holds a card with two number and label pairs and seven rows, each with a date text; every view
 * is found once in bind, and a second set of public fields names the same views again under other
 * names.
 */
public final class DiaryRecentRecordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * recentCard and cardBinding are one MaterialCardView, so a change made through either is seen
   * through both.
   */
  @NonNull
  public final MaterialCardView recentCard;

  @NonNull
  public final TextView lastRdcNum;

  @NonNull
  public final TextView lastRdcLabel;

  @NonNull
  public final TextView maxRdcNum;

  @NonNull
  public final TextView maxRdcLabel;

  /**
   * Each itemNRow is looked up directly before its itemNDate, and both are required.
   */
  @NonNull
  public final View item1Row;

  @NonNull
  public final TextView item1Date;

  @NonNull
  public final View item2Row;

  @NonNull
  public final TextView item2Date;

  @NonNull
  public final View item3Row;

  @NonNull
  public final TextView item3Date;

  @NonNull
  public final View item4Row;

  @NonNull
  public final TextView item4Date;

  @NonNull
  public final View item5Row;

  @NonNull
  public final TextView item5Date;

  @NonNull
  public final View item6Row;

  @NonNull
  public final TextView item6Date;

  @NonNull
  public final View item7Row;

  @NonNull
  public final TextView item7Date;

  /**
   * From here the fields are second names: none is searched for by id, and each is assigned from a
   * looked-up view, so it cannot differ from its source.
   */
  @NonNull
  public final MaterialCardView cardBinding;

  /**
   * titleText is lastRdcNum and subtitleText is maxRdcNum, while captionText is lastRdcLabel and
   * footnoteText is maxRdcLabel; numbers pair with title and subtitle, labels with caption and
   * footnote.
   */
  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final TextView footnoteText;

  /**
   * day1Label through day6Label are item1Date through item6Date; the seventh date is exposed as
   * todayLabel, not as a day7 field.
   */
  @NonNull
  public final TextView day1Label;

  @NonNull
  public final TextView day2Label;

  @NonNull
  public final TextView day3Label;

  @NonNull
  public final TextView day4Label;

  @NonNull
  public final TextView day5Label;

  @NonNull
  public final TextView day6Label;

  @NonNull
  public final TextView todayLabel;

  /**
   * Parameters run root, lastRdcNum, lastRdcLabel, recentCard, maxRdcNum, maxRdcLabel, then the
   * seven rows, then the seven dates, which matches neither the field order nor the lookup order.
   * Seven View and seven TextView arguments in a row mean an argument shifted by one still
   * compiles and binds the wrong row or date.
   */
  public DiaryRecentRecordBinding(@NonNull ConstraintLayout rootView, @NonNull TextView lastRdcNum, @NonNull TextView lastRdcLabel, @NonNull MaterialCardView recentCard, @NonNull TextView maxRdcNum, @NonNull TextView maxRdcLabel, @NonNull View item1Row, @NonNull View item2Row, @NonNull View item3Row, @NonNull View item4Row, @NonNull View item5Row, @NonNull View item6Row, @NonNull View item7Row, @NonNull TextView item1Date, @NonNull TextView item2Date, @NonNull TextView item3Date, @NonNull TextView item4Date, @NonNull TextView item5Date, @NonNull TextView item6Date, @NonNull TextView item7Date) {
    this.rootView = rootView;
    this.recentCard = recentCard;
    this.lastRdcNum = lastRdcNum;
    this.lastRdcLabel = lastRdcLabel;
    this.maxRdcNum = maxRdcNum;
    this.maxRdcLabel = maxRdcLabel;
    this.item1Row = item1Row;
    this.item1Date = item1Date;
    this.item2Row = item2Row;
    this.item2Date = item2Date;
    this.item3Row = item3Row;
    this.item3Date = item3Date;
    this.item4Row = item4Row;
    this.item4Date = item4Date;
    this.item5Row = item5Row;
    this.item5Date = item5Date;
    this.item6Row = item6Row;
    this.item6Date = item6Date;
    this.item7Row = item7Row;
    this.item7Date = item7Date;
    // Each second name is set from the same parameter as its source, so the two fields share one
    // object and there is no copying.
    this.cardBinding = recentCard;
    this.titleText = lastRdcNum;
    this.subtitleText = maxRdcNum;
    this.captionText = lastRdcLabel;
    this.footnoteText = maxRdcLabel;
    this.day1Label = item1Date;
    this.day2Label = item2Date;
    this.day3Label = item3Date;
    this.day4Label = item4Date;
    this.day5Label = item5Date;
    this.day6Label = item6Date;
    this.todayLabel = item7Date;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout root; recentCard is a separate view found by id.
    return rootView;
  }

  @NonNull
  public static DiaryRecentRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiaryRecentRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only supplies layout params and addView does the attaching;
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.diary_recent_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiaryRecentRecordBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Nineteen lookups: the card and the four number and label views, then row and date
    // alternating for each item. If item3Date is missing, item1Row through item3Row were found, id
    // is left at item3Date, and item4Row onward are never searched.
    missingId: {
      id = R.id.recentCard;
      MaterialCardView recentCard = rootView.findViewById(id);
      if (recentCard == null) {
        break missingId;
      }

      id = R.id.lastRdcNum;
      TextView lastRdcNum = rootView.findViewById(id);
      if (lastRdcNum == null) {
        break missingId;
      }

      id = R.id.lastRdcLabel;
      TextView lastRdcLabel = rootView.findViewById(id);
      if (lastRdcLabel == null) {
        break missingId;
      }

      id = R.id.maxRdcNum;
      TextView maxRdcNum = rootView.findViewById(id);
      if (maxRdcNum == null) {
        break missingId;
      }

      id = R.id.maxRdcLabel;
      TextView maxRdcLabel = rootView.findViewById(id);
      if (maxRdcLabel == null) {
        break missingId;
      }

      id = R.id.item1Row;
      View item1Row = rootView.findViewById(id);
      if (item1Row == null) {
        break missingId;
      }

      id = R.id.item1Date;
      TextView item1Date = rootView.findViewById(id);
      if (item1Date == null) {
        break missingId;
      }

      id = R.id.item2Row;
      View item2Row = rootView.findViewById(id);
      if (item2Row == null) {
        break missingId;
      }

      id = R.id.item2Date;
      TextView item2Date = rootView.findViewById(id);
      if (item2Date == null) {
        break missingId;
      }

      id = R.id.item3Row;
      View item3Row = rootView.findViewById(id);
      if (item3Row == null) {
        break missingId;
      }

      id = R.id.item3Date;
      TextView item3Date = rootView.findViewById(id);
      if (item3Date == null) {
        break missingId;
      }

      id = R.id.item4Row;
      View item4Row = rootView.findViewById(id);
      if (item4Row == null) {
        break missingId;
      }

      id = R.id.item4Date;
      TextView item4Date = rootView.findViewById(id);
      if (item4Date == null) {
        break missingId;
      }

      id = R.id.item5Row;
      View item5Row = rootView.findViewById(id);
      if (item5Row == null) {
        break missingId;
      }

      id = R.id.item5Date;
      TextView item5Date = rootView.findViewById(id);
      if (item5Date == null) {
        break missingId;
      }

      id = R.id.item6Row;
      View item6Row = rootView.findViewById(id);
      if (item6Row == null) {
        break missingId;
      }

      id = R.id.item6Date;
      TextView item6Date = rootView.findViewById(id);
      if (item6Date == null) {
        break missingId;
      }

      id = R.id.item7Row;
      View item7Row = rootView.findViewById(id);
      if (item7Row == null) {
        break missingId;
      }

      id = R.id.item7Date;
      TextView item7Date = rootView.findViewById(id);
      if (item7Date == null) {
        break missingId;
      }

      // Arguments follow the constructor's order, not the lookup order above: lastRdcNum and
      // lastRdcLabel come before recentCard. The root cast throws ClassCastException unless the
      // layout's root is a ConstraintLayout.
      return new DiaryRecentRecordBinding((ConstraintLayout) rootView, lastRdcNum, lastRdcLabel, recentCard, maxRdcNum, maxRdcLabel, item1Row, item2Row, item3Row, item4Row, item5Row, item6Row, item7Row, item1Date, item2Date, item3Date, item4Date, item5Date, item6Date, item7Date);
    }
    // The id left by the break becomes its resource name for the message; among the nineteen
    // required views, only the first missing in lookup order is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
