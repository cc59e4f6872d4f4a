// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/meta_layout_view.xml, with the members its callers use.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

public final class MetaLayoutViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Flow metadataFlow;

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

  @NonNull
  public final LinearLayout locationHintContainer;

  @NonNull
  public final TextView tvLocationHint;

  @NonNull
  public final RecyclerView rvImages;

  public MetaLayoutViewBinding(@NonNull ConstraintLayout rootView, @NonNull Flow metadataFlow, @NonNull TextView tvMood, @NonNull TextView tvWeather, @NonNull TextView tvNotebook, @NonNull TextView tvTags, @NonNull TextView tvWords, @NonNull TextView tvLocation, @NonNull LinearLayout locationHintContainer, @NonNull TextView tvLocationHint, @NonNull RecyclerView rvImages) {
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
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MetaLayoutViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MetaLayoutViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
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
    missingId: {
      id = R.id.metadataFlow;
      Flow metadataFlow = rootView.findViewById(id);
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

      id = R.id.rvImages;
      RecyclerView rvImages = rootView.findViewById(id);
      if (rvImages == null) {
        break missingId;
      }

      return new MetaLayoutViewBinding((ConstraintLayout) rootView, metadataFlow, tvMood, tvWeather, tvNotebook, tvTags, tvWords, tvLocation, locationHintContainer, tvLocationHint, rvImages);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
