/*
 * Runnable that calls onDiarySaved(true) on a TaskDispatcher; every kind value leads to the same
 * call.
 */
package app.diary.sync;

import app.measurement.TaskDispatcher;

public final class PlaybackStarter implements Runnable {
    public final TaskDispatcher target;
    public final int kind;

    /**
     * kind is stored but does not change what run does.
     */
    public PlaybackStarter(TaskDispatcher target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                target.onDiarySaved(true);
                return;
            case 1:
                target.onDiarySaved(true);
                return;
            default:
                target.onDiarySaved(true);
                return;

        }

    }
}
