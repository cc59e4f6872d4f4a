/*
 * A GridLayoutManager whose canScrollVertically always returns false, so the RecyclerView never
 * scrolls its items vertically itself.
 */
package com.lp.diary.time.lock.feature.tag.weather;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public final class NonScrollingGridLayoutManager extends GridLayoutManager {

   public NonScrollingGridLayoutManager(Context context, int spanCount) {
      super(context, spanCount);
   }

   @Override
   public final boolean canScrollVertically() {
      return false;
   }
}
