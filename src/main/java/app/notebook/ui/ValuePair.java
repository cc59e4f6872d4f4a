/*
 * Holds one ActionDispatcher and one TaskDispatcher together. The constructor takes them in the
 * reverse of field order, with state first.
 */
package app.notebook.ui;

import app.callbacks.ActionDispatcher;
import app.dialog2.TaskDispatcher;

public final class ValuePair {
    public final TaskDispatcher config;
    public final ActionDispatcher state;

    public ValuePair(ActionDispatcher actionDispatcher, TaskDispatcher taskDispatcher) {
        this.state = actionDispatcher;
        this.config = taskDispatcher;
    }
}
