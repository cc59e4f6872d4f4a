// Unreached branch of app code moved verbatim out of TimelineFlow.java: no call site builds a
// TimelineFlow with a mode other than 0 (TimelineFragment) and 1 (MultiTypeHandler), and
// kotlinx.coroutines.flow.q0_2 exists nowhere. This file stays in pending.
package com.lp.diary.time.lock.feature.timeline;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.q0_2;

final class TimelineFlowUnreached {
   static Object collectDefault(TimelineFlow self, FlowCollector collector, Continuation continuation) {
      switch(self.mode) {
         default: {
            // Used for every mode other than 0 and 1.
            q0_2 wrappedCollector = new q0_2(collector);
            Object result = self.source.collect(wrappedCollector, continuation);
            if(result != CoroutineSingletons.COROUTINE_SUSPENDED) {
               result = Unit.INSTANCE;
            }

            return result;
         }
      }
   }
}
