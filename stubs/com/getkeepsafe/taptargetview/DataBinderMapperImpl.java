// Stand-in for the data-binding mapper that the build generates for TapTargetView (com.getkeepsafe.taptargetview),
// which no registry here serves: that library binds none of the app's layouts, so it maps none.
package com.getkeepsafe.taptargetview;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding b(int layoutId, View view) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }
}
