// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/calendar.xml, with the members its callers use.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds a header of icons and texts, a CalendarLayout wrapping a CalendarView, and a RecyclerView,
 * each located once in bind under a ConstraintLayout root.
 */
public final class CalendarBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind passes the same object for this and for the public rootView, so both
   * refer to one view whenever the binding comes from bind.
   */
  @NonNull
  private final ConstraintLayout rootView_;

  /**
   * A public name for the root, set from a constructor argument rather than looked up by id.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout headerBar;

  @NonNull
  public final FrameLayout topContainer;

  @NonNull
  public final FrameLayout backButton;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView yearText;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final TextView todayText;

  @NonNull
  public final ImageView accentIcon;

  @NonNull
  public final TextView holidayText;

  @NonNull
  public final CalendarLayout calendarLayout;

  @NonNull
  public final CalendarView calendarView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Parameter order differs from field order: the root comes first and again fourth, and the
   * others follow in a mixed order. Many share a type (three ImageViews, four TextViews, two
   * FrameLayouts), so a misplaced argument compiles and silently binds the wrong view.
   */
  public CalendarBinding(@NonNull ConstraintLayout rootView_, @NonNull FrameLayout backButton, @NonNull CalendarLayout calendarLayout, @NonNull ConstraintLayout rootView, @NonNull CalendarView calendarView, @NonNull LinearLayout headerBar, @NonNull RecyclerView recyclerView, @NonNull FrameLayout topContainer, @NonNull TextView holidayText, @NonNull ImageView leftIcon, @NonNull ImageView rightIcon, @NonNull ImageView accentIcon, @NonNull TextView todayText, @NonNull TextView dateText, @NonNull TextView yearText) {
    this.rootView_ = rootView_;
    this.rootView = rootView;
    this.headerBar = headerBar;
    this.topContainer = topContainer;
    this.backButton = backButton;
    this.leftIcon = leftIcon;
    this.dateText = dateText;
    this.yearText = yearText;
    this.rightIcon = rightIcon;
    this.todayText = todayText;
    this.accentIcon = accentIcon;
    this.holidayText = holidayText;
    this.calendarLayout = calendarLayout;
    this.calendarView = calendarView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns rootView_, not the public rootView field; through bind the two hold the same view.
    return rootView_;
  }

  @NonNull
  public static CalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only shapes the layout params and addView attaches when
    // asked; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalendarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Thirteen lookups in fixed order, headerBar first and recyclerView last, each setting id
    // before its search. If calendarView is absent, headerBar through calendarLayout have been
    // found, recyclerView is never searched, and the message names calendarView.
    missingId: {
      id = R.id.headerBar;
      LinearLayout headerBar = rootView.findViewById(id);
      if (headerBar == null) {
        break missingId;
      }

      id = R.id.topContainer;
      FrameLayout topContainer = rootView.findViewById(id);
      if (topContainer == null) {
        break missingId;
      }

      id = R.id.backButton;
      FrameLayout backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.leftIcon;
      ImageView leftIcon = rootView.findViewById(id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.dateText;
      TextView dateText = rootView.findViewById(id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.yearText;
      TextView yearText = rootView.findViewById(id);
      if (yearText == null) {
        break missingId;
      }

      id = R.id.rightIcon;
      ImageView rightIcon = rootView.findViewById(id);
      if (rightIcon == null) {
        break missingId;
      }

      id = R.id.todayText;
      TextView todayText = rootView.findViewById(id);
      if (todayText == null) {
        break missingId;
      }

      id = R.id.accentIcon;
      ImageView accentIcon = rootView.findViewById(id);
      if (accentIcon == null) {
        break missingId;
      }

      id = R.id.holidayText;
      TextView holidayText = rootView.findViewById(id);
      if (holidayText == null) {
        break missingId;
      }

      id = R.id.calendarLayout;
      CalendarLayout calendarLayout = rootView.findViewById(id);
      if (calendarLayout == null) {
        break missingId;
      }

      id = R.id.calendarView;
      CalendarView calendarView = rootView.findViewById(id);
      if (calendarView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // rootView is cast and passed in first and fourth place, filling both rootView_ and rootView
      // with the one root; the cast throws ClassCastException unless the layout's root is a
      // ConstraintLayout.
      return new CalendarBinding((ConstraintLayout) rootView, backButton, calendarLayout, (ConstraintLayout) rootView, calendarView, headerBar, recyclerView, topContainer, holidayText, leftIcon, rightIcon, accentIcon, todayText, dateText, yearText);
    }
    // getResourceName resolves the id left by the break into a readable resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view in lookup order is named, even if later ones are missing too.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
