// Stand-in for DotsIndicator (com.tbuonomo.viewpagerdotsindicator), which no registry here serves:
// the base frame of the page-dots indicators; the app only posts work to it.
package com.tbuonomo.viewpagerdotsindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseDotsIndicator extends FrameLayout {
    public BaseDotsIndicator(Context context) {
        super(context);
    }

    public BaseDotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
