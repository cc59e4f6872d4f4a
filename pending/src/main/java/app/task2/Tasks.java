/*
 * Produces one task driven by two inputs. A single callback holds the completion source, a shared
 * flag and the holder, and it is registered on both inputs. The result is the completion source's
 * task.
 */
package app.task2;

import app.concurrent.ContinuationFunction;
import app.dispatch.DispatchCallback;
import app.measurement.TaskDispatcher;
import app.tasks.Task;
import app.tasks.Task2;
import app.tasks.TaskCompletionSource;
import app.wrap.CallbackHolder;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Tasks {
    public static final ContinuationFunction continuation = new ContinuationFunction(2);

    /**
     * 组合两个 {@link Task}，并生成一个新的 Task。
     *
     * @param task1 第一个 Task。
     * @param task2 第二个 Task。
     * @return 由两个输入任务共同驱动的新 Task。
     */
    public static Task2 combine(Task task1, Task task2) {
        CallbackHolder h = new CallbackHolder(7);
        TaskCompletionSource tcs = new TaskCompletionSource((TaskDispatcher) h.target);

        // The flag starts false and is shared through c, so both completions see the same flag and
        // the same completion source.
        AtomicBoolean b = new AtomicBoolean(false);
        DispatchCallback c = new DispatchCallback(5, tcs, b, h);

        task1.addCompletionCallback(continuation, c);
        task2.addCompletionCallback(continuation, c);

        return tcs.task;
    }
}
