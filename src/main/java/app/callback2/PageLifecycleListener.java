/*
 * Declares two no-argument callbacks, onStop and onStart, that implementers use to react to stop
 * and start events.
 */
package app.callback2;

public interface PageLifecycleListener {

    void onStop();

    void onStart();
}
