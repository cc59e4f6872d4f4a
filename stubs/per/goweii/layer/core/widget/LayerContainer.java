// Stand-in for the Layer library (per.goweii.layer, layer-core), which no registry here serves:
// the frame that holds a shown layer's views.
package per.goweii.layer.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LayerContainer extends FrameLayout {
    public LayerContainer(Context context) {
        super(context);
    }

    public LayerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
