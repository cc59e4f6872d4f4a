/*
 * Data binding mapper for this module that creates no bindings itself. It lists two dependency
 * mappers for the framework to consult, returns null from b for every layout, and resolves layout
 * names through ValueRegistry's cache.
 */
package com.lp.diary.time.uimodule;

import ui.resources.ValueRegistry;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Created empty with capacity 0, so get returns 0 for every id here.
     */
    public static final SparseIntArray requiresTag = new SparseIntArray(0);

    @Override // androidx.databinding.DataBinderMapper
    public final List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> arrayList = new ArrayList<>(2);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new com.drake.brv.DataBinderMapperImpl());
        return arrayList;
    }

    @Override // androidx.databinding.DataBinderMapper
    public final ViewDataBinding b(int i, View view) {
        // A layout marked in requiresTag needs a tagged view; an untagged view throws before the
        // null return is reached.
        if (requiresTag.get(i) > 0) {
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override // androidx.databinding.DataBinderMapper
    public final int getLayoutId(String str) {
        Integer num;
        // A null name and a name absent from the cache both give 0, so an unknown layout name
        // returns 0 instead of throwing.
        if (str == null || (num = (Integer) ValueRegistry.cache.get(str)) == null) {
            return 0;
        }
        return num.intValue();
    }
}
