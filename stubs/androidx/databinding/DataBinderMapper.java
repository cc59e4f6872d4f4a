// Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime), which no
// registry here serves: maps a layout to the binding class made for it. b(layoutId, view) gives the
// binding of an inflated layout, or null; collectDependencies() names the mappers of the modules
// the app is made of.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding b(int layoutId, View view);

    public abstract int getLayoutId(String tag);

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
