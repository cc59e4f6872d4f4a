// Stand-in for the Layer library (per.goweii.layer, layer-core), which no registry here serves:
// the frame a layer's content sits in; the app moves it by its translation.
package per.goweii.layer.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
