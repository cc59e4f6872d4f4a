/*
 * Receives a Throwable and acts by kind. Kind 0 cancels a Future, interrupting it if it is
 * running. Any other kind resumes a CancellableContinuation with Unit. Both return Unit.
 */
package com.lp.diary.time.lock.feature.location;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import java.util.concurrent.Future;

import kotlin.Result;

import kotlinx.coroutines.CancellableContinuation;

public final class CancelHandler implements Function1 {
    public final int kind;
    public final Object target;

    public CancelHandler(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object object) {
        Throwable error = (Throwable) object;
        switch (this.kind) {
            // target must be a Future for kind 0 and a CancellableContinuation otherwise, or the
            // cast throws.
            case 0 -> {
                ((Future) this.target).cancel(true);
                return Unit.INSTANCE;
            }
            default -> {
                Unit unit = Unit.INSTANCE;
                ((CancellableContinuation) this.target).resumeWith(unit);
                return unit;
            }
        }
    }
}
