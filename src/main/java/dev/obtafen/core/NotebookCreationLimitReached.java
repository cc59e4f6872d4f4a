/*
 * Unchecked IllegalStateException subtype whose message is always the fixed key
 * notebook-limit-reached.
 */
package dev.obtafen.core;

public final class NotebookCreationLimitReached extends IllegalStateException {
    public NotebookCreationLimitReached() {
        super("notebook-limit-reached");
    }
}
