/*
 * Wraps a BlockingDispatcher as a no-argument Kotlin function: each invoke() passes the stored
 * target to CoroutineLauncher.launch, then returns Unit.INSTANCE.
 */
package notebook;

import kotlin.Unit;
import context.BlockingDispatcher;

import kotlin.jvm.functions.Function0;

import coroutine.CoroutineLauncher;

/**
 * Both kind values launch the same target, and any int is accepted as kind.
 */
public final class VideoPage implements Function0 {
    public final int kind;
    public final BlockingDispatcher target;

    public VideoPage(int i, BlockingDispatcher blockingDispatcher) {
        this.kind = i;
        this.target = blockingDispatcher;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                CoroutineLauncher.launch(this.target);
                // Returning Unit.INSTANCE instead of null gives Kotlin callers of a Function0 the
                // unit value they expect.
                return Unit.INSTANCE;
            default:
                CoroutineLauncher.launch(this.target);
                return Unit.INSTANCE;
        }
    }
}
