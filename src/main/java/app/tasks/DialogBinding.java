// Hand-written in the form of a merged view binding: one class for two layouts of the same shape,
// told apart by tag. Tag 10 is the recycle bin screen, tag 11 the import flow's duplicate-tags
// dialog; each caller inflates its own layout and passes the views it looked up.
package app.tasks;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.lp.common.uimodule.view.CommonCloseTopBar;

public final class DialogBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /** Which layout filled this binding: 10 or 11. */
  public final int tag;

  // Tag 10: the recycle bin screen.
  public final LinearLayout trashPage;

  public final MaterialCardView firstCard;

  public final MaterialCardView secondCard;

  public final RecyclerView recyclerView;

  public final CommonCloseTopBar topBar;

  public final TextView emptyText;

  // Tag 11: the duplicate-tags dialog.
  public final MaterialButton cancelButton;

  public final LinearLayout container;

  public final TextView messageView;

  public final TextView titleView;

  public final FrameLayout frame;

  public final MaterialButton confirmButton;

  public DialogBinding(@NonNull LinearLayout rootView, @NonNull MaterialCardView secondCard,
      @NonNull MaterialCardView firstCard, @NonNull RecyclerView recyclerView,
      @NonNull CommonCloseTopBar topBar, @NonNull LinearLayout trashPage,
      @NonNull TextView emptyText, int tag) {
    this.rootView = rootView;
    this.secondCard = secondCard;
    this.firstCard = firstCard;
    this.recyclerView = recyclerView;
    this.topBar = topBar;
    this.trashPage = trashPage;
    this.emptyText = emptyText;
    this.tag = tag;
    this.cancelButton = null;
    this.container = null;
    this.messageView = null;
    this.titleView = null;
    this.frame = null;
    this.confirmButton = null;
  }

  public DialogBinding(@NonNull NestedScrollView rootView, @NonNull MaterialButton cancelButton,
      @NonNull LinearLayout container, @NonNull TextView messageView, @NonNull TextView titleView,
      @NonNull FrameLayout frame, @NonNull MaterialButton confirmButton, int tag) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.container = container;
    this.messageView = messageView;
    this.titleView = titleView;
    this.frame = frame;
    this.confirmButton = confirmButton;
    this.tag = tag;
    this.trashPage = null;
    this.firstCard = null;
    this.secondCard = null;
    this.recyclerView = null;
    this.topBar = null;
    this.emptyText = null;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
