// Stand-in for the data-binding mapper that the build generates for BRV (com.drake.brv),
// which no registry here serves: that library binds none of the app's layouts, so it maps none.
package com.drake.brv;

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
