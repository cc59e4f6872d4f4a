// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/journal_top_bar.xml, with the members its callers use.
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Typed handle on journal_top_bar: two ImageButtons, an ImageView and a TextView found under a
 * ConstraintLayout root.
 */
public final class JournalTopBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView greetingView;

  @NonNull
  public final ImageButton actionButton;

  /**
   * backButton and actionButton are both ImageButton and adjacent here, so swapping them compiles
   * and exchanges the fields; bind passes backButton second and actionButton third to match.
   */
  public JournalTopBarBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton backButton, @NonNull ImageButton actionButton, @NonNull ImageView iconView, @NonNull TextView greetingView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.iconView = iconView;
    this.greetingView = greetingView;
    this.actionButton = actionButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JournalTopBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JournalTopBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params at inflation; attachment happens through addView
    // when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.journal_top_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JournalTopBarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // IDs don't follow field names: backButton is found under calVBin, iconView under id_a036d,
      // greetingView under id_a079c and actionButton under monthTabs, so layout edits must keep
      // these IDs, not the field names.
      id = R.id.calVBin;
      ImageButton backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.id_a036d;
      ImageView iconView = rootView.findViewById(id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.id_a079c;
      TextView greetingView = rootView.findViewById(id);
      if (greetingView == null) {
        break missingId;
      }

      id = R.id.monthTabs;
      // The view under monthTabs must be an ImageButton or this typed assignment throws
      // ClassCastException instead of reaching the null check.
      ImageButton actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      // The root cast requires the layout's root to be a ConstraintLayout, matching getRoot's
      // return type.
      return new JournalTopBarBinding((ConstraintLayout) rootView, backButton, actionButton, iconView, greetingView);
    }
    // Only the first ID in lookup order that is absent reaches this message, since the block stops
    // at that lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
