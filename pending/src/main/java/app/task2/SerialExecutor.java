/*
 * Chains each enqueued runnable onto the current tail task as a continuation on the wrapped
 * executor, so the tasks form one linked sequence. The lock keeps two callers from attaching to
 * the same tail. execute hands work straight to the executor and skips the chain.
 */
package app.task2;

import app.tasks.Task2;
import app.util.EditTextHolder;

import com.google.android.gms.internal.measurement.W1_2;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class SerialExecutor implements Executor {

    public final Object lock = new Object();
    public final ExecutorService executor;
    public Task2 tail;

    public SerialExecutor(ExecutorService executor) {
        this.executor = executor;
        tail = W1_2.I(null);
    }

    // 将任务串接在上一个任务之后
    public Task2 enqueue(Runnable r) {
        synchronized (lock) {
            // The returned task also becomes the new tail, so the next enqueue links after this
            // one.
            return tail = tail.continueWith(executor, new EditTextHolder(27, r));
        }
    }

    @Override
    public void execute(Runnable r) {
        executor.execute(r);
    }
}
