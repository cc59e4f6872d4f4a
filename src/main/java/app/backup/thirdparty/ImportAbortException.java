/*
 * A checked exception that exposes one shared INSTANCE, so callers can reuse a single object
 * instead of creating new ones.
 */
package app.backup.thirdparty;

public final class ImportAbortException extends Exception {
    public static final ImportAbortException INSTANCE = new ImportAbortException();
}
