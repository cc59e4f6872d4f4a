/*
 * Single-method contract: takes a stack trace array and returns the array to use in its place.
 */
package app.debug;

public interface StackTraceFilter {
    StackTraceElement[] filterStackTrace(StackTraceElement[] stackTrace);
}
