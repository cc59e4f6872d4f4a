/*
 * Interface whose one method returns another CallerFrame, so implementations can be followed link
 * by link as a chain.
 */
package app.work;

public interface CallerFrame {
    CallerFrame getCallerFrame();
}
