// Stand-in for NiftySlider (com.litao.slider), which no registry here serves: the slider view the
// app's layouts use (see BaseSlider).
package com.litao.slider;

import android.content.Context;
import android.util.AttributeSet;

public class NiftySlider extends BaseSlider {
    public NiftySlider(Context context) {
        this(context, null);
    }

    public NiftySlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NiftySlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
