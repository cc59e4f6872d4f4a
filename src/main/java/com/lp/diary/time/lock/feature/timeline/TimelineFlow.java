/*
 * Flow that forwards a source flow through a paging collector picked by mode. Mode 0 wraps the
 * downstream collector in a TimelinePagingCollector, mode 1 in a SpecialPagingCollector, and any
 * other mode throws IllegalStateException when collected.
 */
package com.lp.diary.time.lock.feature.timeline;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class TimelineFlow implements Flow {
   public final int mode;
   public final Flow source;

   public TimelineFlow(Flow source, int mode) {
      this.mode = mode;
      this.source = source;
   }

   @Override
   public final Object collect(FlowCollector collector, Continuation continuation) {
      switch(this.mode) {
         case 0: {
            TimelinePagingCollector pagingCollector = new TimelinePagingCollector(collector);
            Object result = this.source.collect(pagingCollector, continuation);
            // When the source suspends, COROUTINE_SUSPENDED must be passed back unchanged so the
            // caller can resume later; any other result means collection finished and is reported
            // as Unit.
            if(result != CoroutineSingletons.COROUTINE_SUSPENDED) {
               result = Unit.INSTANCE;
            }

            return result;
         }
         case 1: {
            SpecialPagingCollector specialCollector = new SpecialPagingCollector(collector);
            Object result = this.source.collect(specialCollector, continuation);
            if(result != CoroutineSingletons.COROUTINE_SUSPENDED) {
               result = Unit.INSTANCE;
            }

            return result;
         }
         default:
            // The constructor does not check mode, so a bad value fails only here.
            throw new IllegalStateException("mode " + this.mode + ": unreached, see TimelineFlowUnreached.java");
      }
   }
}
