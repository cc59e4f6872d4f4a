package app.theme;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView whose measured height never exceeds a cap set at construction.
 */
public final class BoundedScrollView extends ScrollView {
  public final int maxHeight;
  
  public BoundedScrollView(ContextThemeWrapper wrapper, int maxHeight) {
    super(wrapper);
    this.maxHeight = maxHeight;
  }
  
  // Caps the measured height at maxHeight.
  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int i;
    // Mode 0 is UNSPECIFIED, so the cap alone is used; otherwise the smaller value wins, e.g. cap
    // 400 with 600 offered gives 400.
    if (View.MeasureSpec.getMode(heightMeasureSpec) != 0) {
      i = Math.min(this.maxHeight, View.MeasureSpec.getSize(heightMeasureSpec));
    } else {
      i = this.maxHeight;
    } 
    // Sent on as AT_MOST (Integer.MIN_VALUE), so shorter content stays short.
    super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(i, Integer.MIN_VALUE));
  }
}
