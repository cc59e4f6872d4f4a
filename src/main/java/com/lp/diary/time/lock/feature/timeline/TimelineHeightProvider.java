/*
 * Kotlin Function0 that returns, as a boxed Integer, a pixel height for the owning
 * TimelineFragment's layout. Both mode branches run the same steps, so mode does not change the
 * result.
 */
package com.lp.diary.time.lock.feature.timeline;

import android.view.View;

import app.databinding.TimelineBinding;
import app.util5.AppUtils;
import kotlin.jvm.functions.Function0;

public final class TimelineHeightProvider implements Function0 {
   public final int mode;
   public final TimelineFragment owner;

   public TimelineHeightProvider(TimelineFragment owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   // Height of the binding's root view, or 100dp when it is not available.
   @Override
   public final Object invoke() {
      switch(this.mode) {
         case 0: {
            TimelineBinding binding = (TimelineBinding)this.owner.getBinding();
            View rootView;
            int height;
            if(binding != null && (rootView = binding.getRoot()) != null) {
               // getHeight reads 0 until the root has been laid out, so a bound but unmeasured
               // view gives 0, not the 100dp fallback.
               height = rootView.getHeight();
            } else {
               height = AppUtils.dpToPx(100);
            }

            return height;
         }
         default: {
            TimelineBinding binding = (TimelineBinding)this.owner.getBinding();
            View rootView;
            int height;
            // This branch uses the same binding lookup and fallback as mode 0.
            if(binding != null && (rootView = binding.getRoot()) != null) {
               height = rootView.getHeight();
            } else {
               height = AppUtils.dpToPx(100);
            }

            return height;
         }
      }
   }
}
