// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/login.xml, with the members its callers use.
package auth;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
 * Holds the login layout's views; instances come from bind, which fails if any required view is
 * missing.
 */
public final class LoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same ConstraintLayout as rootView, because bind passes the layout root for both.
   */
  @NonNull
  public final ConstraintLayout screenRoot;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final EditText inputEmail;

  @NonNull
  public final EditText inputPassword;

  @NonNull
  public final ImageView showPassword;

  @NonNull
  public final TextView btnForgetPassword;

  @NonNull
  public final MaterialCardView btnLogin;

  @NonNull
  public final MaterialCardView btn2Register;

  /**
   * After rootView the views come in alphabetical order of their names, screenRoot included, which
   * is not the field order; callers must pass them in this order.
   */
  public LoginBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialCardView btn2Register, @NonNull ImageView btnClose, @NonNull TextView btnForgetPassword, @NonNull MaterialCardView btnLogin, @NonNull EditText inputEmail, @NonNull EditText inputPassword, @NonNull ConstraintLayout screenRoot, @NonNull ImageView showPassword) {
    this.rootView = rootView;
    this.screenRoot = screenRoot;
    this.btnClose = btnClose;
    this.inputEmail = inputEmail;
    this.inputPassword = inputPassword;
    this.showPassword = showPassword;
    this.btnForgetPassword = btnForgetPassword;
    this.btnLogin = btnLogin;
    this.btn2Register = btn2Register;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout params written on the layout's root element are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated unattached and added below. attachToParent true needs a non-null
    // parent, or addView throws.
    View root = inflater.inflate(R.layout.login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id before searching, so a break leaves the id of the first missing
    // view for the error message.
    missingId: {
      id = R.id.btnClose;
      ImageView btnClose = rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.inputEmail;
      EditText inputEmail = rootView.findViewById(id);
      if (inputEmail == null) {
        break missingId;
      }

      id = R.id.inputPassword;
      EditText inputPassword = rootView.findViewById(id);
      if (inputPassword == null) {
        break missingId;
      }

      id = R.id.showPassword;
      ImageView showPassword = rootView.findViewById(id);
      if (showPassword == null) {
        break missingId;
      }

      id = R.id.btnForgetPassword;
      TextView btnForgetPassword = rootView.findViewById(id);
      if (btnForgetPassword == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      MaterialCardView btnLogin = rootView.findViewById(id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btn2Register;
      MaterialCardView btn2Register = rootView.findViewById(id);
      if (btn2Register == null) {
        break missingId;
      }

      // A layout whose root is not a ConstraintLayout fails here with ClassCastException.
      return new LoginBinding((ConstraintLayout) rootView, btn2Register, btnClose, btnForgetPassword, btnLogin, inputEmail, inputPassword, (ConstraintLayout) rootView, showPassword);
    }
    // getResourceName gives the full package:type/entry name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
