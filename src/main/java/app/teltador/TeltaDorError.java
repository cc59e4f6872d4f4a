/*
 * Checked exception with an optional message and no state of its own.
 */
package app.teltador;

public final class TeltaDorError extends Exception {
    public TeltaDorError() {}

    public TeltaDorError(String message) {
        super(message);
    }
}
