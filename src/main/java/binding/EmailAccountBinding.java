// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/email_account.xml, with the members its callers use.
package binding;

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

public final class EmailAccountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout screenRoot;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView account;

  @NonNull
  public final MaterialCardView btnExitLogin;

  @NonNull
  public final MaterialCardView btnDeleteAccount;

  /** Which of the layouts that share this binding filled it. */
  public final int tag;

  public EmailAccountBinding(@NonNull ConstraintLayout rootView, @NonNull TextView account, @NonNull ImageView btnClose, @NonNull MaterialCardView btnDeleteAccount, @NonNull MaterialCardView btnExitLogin, @NonNull ConstraintLayout screenRoot, int tag) {
    this.rootView = rootView;
    this.screenRoot = screenRoot;
    this.btnClose = btnClose;
    this.account = account;
    this.btnExitLogin = btnExitLogin;
    this.btnDeleteAccount = btnDeleteAccount;
    this.tag = tag;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmailAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmailAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.email_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmailAccountBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.btnClose;
      ImageView btnClose = rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.account;
      TextView account = rootView.findViewById(id);
      if (account == null) {
        break missingId;
      }

      id = R.id.btnExitLogin;
      MaterialCardView btnExitLogin = rootView.findViewById(id);
      if (btnExitLogin == null) {
        break missingId;
      }

      id = R.id.btnDeleteAccount;
      MaterialCardView btnDeleteAccount = rootView.findViewById(id);
      if (btnDeleteAccount == null) {
        break missingId;
      }

      return new EmailAccountBinding((ConstraintLayout) rootView, account, btnClose, btnDeleteAccount, btnExitLogin, (ConstraintLayout) rootView, 4);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
