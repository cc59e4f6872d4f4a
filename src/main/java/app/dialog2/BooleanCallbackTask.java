/*
 * Runs a stored one-argument callback once when invoked, with the argument picked by kind, and
 * returns Unit.
 */
package app.dialog2;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;

public final class BooleanCallbackTask implements Function0 {
    public final int kind;
    public final Function1 callback;

    /**
     * The kind is fixed at construction and selects the argument on every call.
     */
    public BooleanCallbackTask(int i, Function1 unaryAction) {
        this.kind = i;
        this.callback = unaryAction;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 to 2, 4, 5 and any kind outside 0 to 5 pass Boolean true; kind 3 passes the
        // Integer 5, so its callback must accept that type.
        switch (this.kind) {
            case 0:
                this.callback.invoke(true);
                return Unit.INSTANCE;
            case 1:
                this.callback.invoke(true);
                return Unit.INSTANCE;
            case 2:
                this.callback.invoke(true);
                return Unit.INSTANCE;
            case 3:
                this.callback.invoke(5);
                return Unit.INSTANCE;
            case 4:
                this.callback.invoke(true);
                return Unit.INSTANCE;
            case 5:
                this.callback.invoke(true);
                return Unit.INSTANCE;
            default:
                this.callback.invoke(true);
                return Unit.INSTANCE;
        }
    }
}
