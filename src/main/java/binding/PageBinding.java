// Hand-written in the form of a merged view binding: one holder for several screens whose
// layouts have the same shape. Each caller inflates its own layout and passes its nine views in layout
// order, the layout root first (it is also the binding root); the caller casts each to its type.
package binding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PageBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View firstView;

  @NonNull
  public final View secondView;

  @NonNull
  public final View thirdView;

  @NonNull
  public final View fourthView;

  @NonNull
  public final View fifthView;

  @NonNull
  public final View sixthView;

  @NonNull
  public final View seventhView;

  @NonNull
  public final View eighthView;

  @NonNull
  public final View ninthView;

  /** Which screen's layout filled this holder. */
  public final int tag;

  public PageBinding(@NonNull View firstView, @NonNull View secondView, @NonNull View thirdView, @NonNull View fourthView, @NonNull View fifthView, @NonNull View sixthView, @NonNull View seventhView, @NonNull View eighthView, @NonNull View ninthView, int tag) {
    this.rootView = firstView;
    this.firstView = firstView;
    this.secondView = secondView;
    this.thirdView = thirdView;
    this.fourthView = fourthView;
    this.fifthView = fifthView;
    this.sixthView = sixthView;
    this.seventhView = seventhView;
    this.eighthView = eighthView;
    this.ninthView = ninthView;
    this.tag = tag;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
