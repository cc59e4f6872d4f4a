// Hand-written in the form of a merged view binding: a holder whose views the register screen
// fills one by one after inflating its own layout (activity_register); the screen casts each view
// to its type.
package auth;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class RegisterBinding implements ViewBinding {
  /** Which screen's layout fills this holder. */
  public final int tag;

  public View rootView;

  public View btn2Login;

  public View btnClose;

  public View btnCreate;

  public View inputCode;

  public View inputEmail;

  public View inputPassword;

  public View screenRoot;

  public View showPassword;

  public View tvGetCode;

  public RegisterBinding(int tag) {
    this.tag = tag;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
