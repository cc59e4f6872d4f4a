// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/meta_layout_view.xml, with the members its callers use.
package databinding;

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
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Binding for a layout of metadata rows and an image list. bind finds twenty-five child views by
 * id and builds the object only if all are present; any one missing aborts the whole bind.
 */
public final class MetaLayoutViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as ViewGroup, so any container type under R.id.metadataFlow passes the lookup.
   * Callers get only ViewGroup methods unless they cast.
   */
  @NonNull
  public final ViewGroup metadataFlow;

  /**
   * Each TextView field needs a TextView, or a subclass of it, under its id. A view of another
   * type there makes bind throw ClassCastException at the assignment, before the null check.
   */
  @NonNull
  public final TextView tvMood;

  @NonNull
  public final TextView tvWeather;

  @NonNull
  public final TextView tvNotebook;

  @NonNull
  public final TextView tvTags;

  @NonNull
  public final TextView tvWords;

  @NonNull
  public final TextView tvLocation;

  /**
   * Must be a LinearLayout or a subclass of it. It is found separately from tvLocationHint, and
   * both must exist even if callers hide one of them.
   */
  @NonNull
  public final LinearLayout locationHintContainer;

  @NonNull
  public final TextView tvLocationHint;

  /**
   * bind only finds this view. Nothing in this class sets an adapter or layout manager, so callers
   * must supply any they need.
   */
  @NonNull
  public final RecyclerView rvImages;

  /**
   * The six containers from moodContainer to locationContainer are each required. They are looked
   * up after rvImages and before the icons, and that order decides which id an error names when
   * several are missing.
   */
  @NonNull
  public final LinearLayout moodContainer;

  @NonNull
  public final LinearLayout weatherContainer;

  @NonNull
  public final LinearLayout tagsContainer;

  @NonNull
  public final LinearLayout notebookContainer;

  @NonNull
  public final LinearLayout wordsContainer;

  @NonNull
  public final LinearLayout locationContainer;

  /**
   * A LinearLayout found under its own id; bind does not check how it sits relative to
   * locationContainer.
   */
  @NonNull
  public final LinearLayout locationValueRow;

  /**
   * The six icons from ivMood to ivLocation are looked up near the end, in field order, each
   * needing an ImageView or a subclass of it.
   */
  @NonNull
  public final ImageView ivMood;

  @NonNull
  public final ImageView ivWeather;

  @NonNull
  public final ImageView ivTags;

  @NonNull
  public final ImageView ivNotebook;

  @NonNull
  public final ImageView ivWords;

  @NonNull
  public final ImageView ivLocation;

  /**
   * This is a TextView distinct from tvLocation and tvLocationHint, and it is looked up next to
   * last.
   */
  @NonNull
  public final TextView tvLocationAction;

  /**
   * The last view looked up. If only this id is missing, the error names it after all twenty-four
   * earlier lookups have succeeded.
   */
  @NonNull
  public final FrameLayout imageListHost;

  /**
   * Parameters follow field order one to one, and bind passes arguments in the same order. Adding
   * a view means keeping the field, parameter, assignment and lookup lists in step.
   */
  public MetaLayoutViewBinding(@NonNull ConstraintLayout rootView, @NonNull ViewGroup metadataFlow, @NonNull TextView tvMood, @NonNull TextView tvWeather, @NonNull TextView tvNotebook, @NonNull TextView tvTags, @NonNull TextView tvWords, @NonNull TextView tvLocation, @NonNull LinearLayout locationHintContainer, @NonNull TextView tvLocationHint, @NonNull RecyclerView rvImages, @NonNull LinearLayout moodContainer, @NonNull LinearLayout weatherContainer, @NonNull LinearLayout tagsContainer, @NonNull LinearLayout notebookContainer, @NonNull LinearLayout wordsContainer, @NonNull LinearLayout locationContainer, @NonNull LinearLayout locationValueRow, @NonNull ImageView ivMood, @NonNull ImageView ivWeather, @NonNull ImageView ivTags, @NonNull ImageView ivNotebook, @NonNull ImageView ivWords, @NonNull ImageView ivLocation, @NonNull TextView tvLocationAction, @NonNull FrameLayout imageListHost) {
    this.rootView = rootView;
    this.metadataFlow = metadataFlow;
    this.tvMood = tvMood;
    this.tvWeather = tvWeather;
    this.tvNotebook = tvNotebook;
    this.tvTags = tvTags;
    this.tvWords = tvWords;
    this.tvLocation = tvLocation;
    this.locationHintContainer = locationHintContainer;
    this.tvLocationHint = tvLocationHint;
    this.rvImages = rvImages;
    this.moodContainer = moodContainer;
    this.weatherContainer = weatherContainer;
    this.tagsContainer = tagsContainer;
    this.notebookContainer = notebookContainer;
    this.wordsContainer = wordsContainer;
    this.locationContainer = locationContainer;
    this.locationValueRow = locationValueRow;
    this.ivMood = ivMood;
    this.ivWeather = ivWeather;
    this.ivTags = ivTags;
    this.ivNotebook = ivNotebook;
    this.ivWords = ivWords;
    this.ivLocation = ivLocation;
    this.tvLocationAction = tvLocationAction;
    this.imageListHost = imageListHost;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MetaLayoutViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is detached and has no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MetaLayoutViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the layout's own root; attaching is then done with
    // addView. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.meta_layout_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MetaLayoutViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in field order, from metadataFlow to imageListHost. Each sets id first, so the
    // first null found determines the reported id, and no later lookup runs.
    missingId: {
      id = R.id.metadataFlow;
      // findViewById searches rootView and its descendants. The generic result is cast to the
      // declared type at this assignment.
      ViewGroup metadataFlow = rootView.findViewById(id);
      if (metadataFlow == null) {
        break missingId;
      }

      id = R.id.tvMood;
      TextView tvMood = rootView.findViewById(id);
      if (tvMood == null) {
        break missingId;
      }

      id = R.id.tvWeather;
      TextView tvWeather = rootView.findViewById(id);
      if (tvWeather == null) {
        break missingId;
      }

      id = R.id.tvNotebook;
      TextView tvNotebook = rootView.findViewById(id);
      if (tvNotebook == null) {
        break missingId;
      }

      id = R.id.tvTags;
      TextView tvTags = rootView.findViewById(id);
      if (tvTags == null) {
        break missingId;
      }

      id = R.id.tvWords;
      TextView tvWords = rootView.findViewById(id);
      if (tvWords == null) {
        break missingId;
      }

      id = R.id.tvLocation;
      TextView tvLocation = rootView.findViewById(id);
      if (tvLocation == null) {
        break missingId;
      }

      id = R.id.locationHintContainer;
      LinearLayout locationHintContainer = rootView.findViewById(id);
      if (locationHintContainer == null) {
        break missingId;
      }

      id = R.id.tvLocationHint;
      TextView tvLocationHint = rootView.findViewById(id);
      if (tvLocationHint == null) {
        break missingId;
      }

      // The cast needs the androidx RecyclerView class or a subclass of it; a different list
      // widget under this id fails here.
      id = R.id.rvImages;
      RecyclerView rvImages = rootView.findViewById(id);
      if (rvImages == null) {
        break missingId;
      }

      id = R.id.moodContainer;
      LinearLayout moodContainer = rootView.findViewById(id);
      if (moodContainer == null) {
        break missingId;
      }

      id = R.id.weatherContainer;
      LinearLayout weatherContainer = rootView.findViewById(id);
      if (weatherContainer == null) {
        break missingId;
      }

      id = R.id.tagsContainer;
      LinearLayout tagsContainer = rootView.findViewById(id);
      if (tagsContainer == null) {
        break missingId;
      }

      id = R.id.notebookContainer;
      LinearLayout notebookContainer = rootView.findViewById(id);
      if (notebookContainer == null) {
        break missingId;
      }

      id = R.id.wordsContainer;
      LinearLayout wordsContainer = rootView.findViewById(id);
      if (wordsContainer == null) {
        break missingId;
      }

      id = R.id.locationContainer;
      LinearLayout locationContainer = rootView.findViewById(id);
      if (locationContainer == null) {
        break missingId;
      }

      id = R.id.locationValueRow;
      LinearLayout locationValueRow = rootView.findViewById(id);
      if (locationValueRow == null) {
        break missingId;
      }

      id = R.id.ivMood;
      ImageView ivMood = rootView.findViewById(id);
      if (ivMood == null) {
        break missingId;
      }

      id = R.id.ivWeather;
      ImageView ivWeather = rootView.findViewById(id);
      if (ivWeather == null) {
        break missingId;
      }

      id = R.id.ivTags;
      ImageView ivTags = rootView.findViewById(id);
      if (ivTags == null) {
        break missingId;
      }

      id = R.id.ivNotebook;
      ImageView ivNotebook = rootView.findViewById(id);
      if (ivNotebook == null) {
        break missingId;
      }

      id = R.id.ivWords;
      ImageView ivWords = rootView.findViewById(id);
      if (ivWords == null) {
        break missingId;
      }

      id = R.id.ivLocation;
      ImageView ivLocation = rootView.findViewById(id);
      if (ivLocation == null) {
        break missingId;
      }

      id = R.id.tvLocationAction;
      TextView tvLocationAction = rootView.findViewById(id);
      if (tvLocationAction == null) {
        break missingId;
      }

      id = R.id.imageListHost;
      FrameLayout imageListHost = rootView.findViewById(id);
      if (imageListHost == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException. The
      // twenty-five found views are passed in constructor order.
      return new MetaLayoutViewBinding((ConstraintLayout) rootView, metadataFlow, tvMood, tvWeather, tvNotebook, tvTags, tvWords, tvLocation, locationHintContainer, tvLocationHint, rvImages, moodContainer, weatherContainer, tagsContainer, notebookContainer, wordsContainer, locationContainer, locationValueRow, ivMood, ivWeather, ivTags, ivNotebook, ivWords, ivLocation, tvLocationAction, imageListHost);
    }
    // Reached only by a break from the block above. The stored id is turned into a resource name
    // for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
