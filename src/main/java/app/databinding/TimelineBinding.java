// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/timeline.xml, with the members its callers use.
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.lp.diary.time.lock.feature.topbar.JournalTopBar;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds the views of one inflated timeline layout. Only three views are looked up by id; the other
 * three fields point at the root itself.
 */
public final class TimelineBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * When the binding is built by bind, this is the root view itself, because bind passes rootView
   * as both the first and the last constructor argument.
   */
  @NonNull
  public final ConstraintLayout rootPage;

  /**
   * The constructor sets this field and containerView straight to rootView, so both always refer
   * to the same object that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout background;

  @NonNull
  public final ConstraintLayout containerView;

  @NonNull
  public final JournalTopBar topBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView emptyView;

  /**
   * rootPage can differ from rootView only when this constructor is called directly with two
   * different layouts.
   */
  public TimelineBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView recyclerView, @NonNull TextView emptyView, @NonNull JournalTopBar topBar, @NonNull ConstraintLayout rootPage) {
    this.rootView = rootView;
    this.rootPage = rootPage;
    this.background = rootView;
    this.containerView = rootView;
    this.topBar = topBar;
    this.recyclerView = recyclerView;
    this.emptyView = emptyView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimelineBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the view unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.timeline, parent, false);
    // Reached only when attachToParent is true, and parent must then be non-null, or addView
    // throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimelineBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Looks up topBar, recyclerView and emptyView in that order. The first one not found leaves
    // its id in id, and the exception below names that one only.
    missingId: {
      id = R.id.topBar;
      JournalTopBar topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.emptyView;
      TextView emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout for both root arguments, so a timeline layout with
      // any other root type fails here with a ClassCastException.
      return new TimelineBinding((ConstraintLayout) rootView, recyclerView, emptyView, topBar, (ConstraintLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
