// Stand-in for the data-binding mapper that the build generates for the data-binding adapters library (androidx.databinding:databinding-adapters),
// which no registry here serves: that library binds none of the app's layouts, so it maps none.
package androidx.databinding.library.baseAdapters;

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
