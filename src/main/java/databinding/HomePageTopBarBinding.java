// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/home_page_top_bar.xml, with the members its callers use.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Binds seven views of home_page_top_bar under a FrameLayout root. bind either finds all seven or
 * throws, so no instance is built with a view missing.
 */
public final class HomePageTopBarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Container of the three logo images below.
   */
  @NonNull
  public final ConstraintLayout logoContainer;

  @NonNull
  public final ImageView defaultLogoBg;

  @NonNull
  public final ImageView defaultLogoIcon;

  /**
   * customLogo, defaultLogoBg and defaultLogoIcon are all ImageView and differ only by id.
   */
  @NonNull
  public final ImageView customLogo;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ConstraintLayout actionContainer;

  /**
   * bind assigns this lookup to an AppCompatImageView, so the view at R.id.layout_mode_icon must
   * be that class or a subclass, not a plain ImageView.
   */
  @NonNull
  public final AppCompatImageView layoutModeIcon;

  /**
   * Parameters run defaultLogoBg, layoutModeIcon, actionContainer, defaultLogoIcon, customLogo,
   * logoContainer, titleText, which is neither field nor lookup order. Swapping the two
   * ConstraintLayout or three ImageView arguments compiles and binds the wrong view.
   */
  public HomePageTopBarBinding(@NonNull FrameLayout rootView, @NonNull ImageView defaultLogoBg, @NonNull AppCompatImageView layoutModeIcon, @NonNull ConstraintLayout actionContainer, @NonNull ImageView defaultLogoIcon, @NonNull ImageView customLogo, @NonNull ConstraintLayout logoContainer, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.logoContainer = logoContainer;
    this.defaultLogoBg = defaultLogoBg;
    this.defaultLogoIcon = defaultLogoIcon;
    this.customLogo = customLogo;
    this.titleText = titleText;
    this.actionContainer = actionContainer;
    this.layoutModeIcon = layoutModeIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Typed as FrameLayout, matching the cast in bind, so callers get the root without a cast.
    return rootView;
  }

  @NonNull
  public static HomePageTopBarBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_* attributes on the XML root are not turned into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomePageTopBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root itself; inflating with true
    // would return parent, and bind would then cast parent to FrameLayout.
    View root = inflater.inflate(R.layout.home_page_top_bar, parent, false);
    // A true flag with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomePageTopBarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Each step stores id first, so after a break id names exactly the lookup that failed.
      // Lookups run from the logo group through the action group.
      id = R.id.logo_container;
      ConstraintLayout logoContainer = rootView.findViewById(id);
      if (logoContainer == null) {
        break missingId;
      }

      id = R.id.default_logo_bg;
      ImageView defaultLogoBg = rootView.findViewById(id);
      if (defaultLogoBg == null) {
        break missingId;
      }

      id = R.id.default_logo_icon;
      ImageView defaultLogoIcon = rootView.findViewById(id);
      if (defaultLogoIcon == null) {
        break missingId;
      }

      id = R.id.custom_logo;
      ImageView customLogo = rootView.findViewById(id);
      if (customLogo == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.action_container;
      ConstraintLayout actionContainer = rootView.findViewById(id);
      if (actionContainer == null) {
        break missingId;
      }

      id = R.id.layout_mode_icon;
      AppCompatImageView layoutModeIcon = rootView.findViewById(id);
      if (layoutModeIcon == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout's root is not a FrameLayout, even when every
      // id was found.
      return new HomePageTopBarBinding((FrameLayout) rootView, defaultLogoBg, layoutModeIcon, actionContainer, defaultLogoIcon, customLogo, logoContainer, titleText);
    }
    // Builds the message from the resource name of the first id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
