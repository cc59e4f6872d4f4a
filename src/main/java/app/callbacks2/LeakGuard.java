/*
 * Tracks whether a resource was opened but never closed.
 */
package app.callbacks2;

public interface LeakGuard {

    void close();



    void open(String str);



    void warnIfOpen();
}
