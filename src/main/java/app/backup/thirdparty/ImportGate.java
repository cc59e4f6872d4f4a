/*
 * Holds import state flags and a waiter count next to a fair ReentrantLock and one Condition
 * created from it. The class has no methods, so all coordination happens in the callers.
 */
package app.backup.thirdparty;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class ImportGate {
    public boolean cancelled;
    public boolean running;
    public boolean finished;
    public int waiters;
    public final ReentrantLock lock = new ReentrantLock(true);
    public final Condition available = lock.newCondition();
}
