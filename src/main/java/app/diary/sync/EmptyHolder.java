/*
 * Declares a final class with no fields, methods or behaviour.
 */
package app.diary.sync;

public final class EmptyHolder {}
