/*
 * Holds every argument of a notebook-open request so the open can run later as a no-argument
 * Kotlin function. Invoking it passes the stored values unchanged to
 * NotebookHost.openNotebookCore, adds a final true, and returns Unit.
 */
package app.notebook.ui;

import android.os.Bundle;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import notebook.Notebook;

public final class DeferredLaunch implements Function0 {
    public final NotebookHost host;
    public final Notebook notebook;
    public final boolean animate;
    public final boolean addToBackStack;
    public final boolean restoring;
    public final Bundle options;
    public final Bundle extras;
    public final Function1 onResult;
    public final Function0 onComplete;

    public DeferredLaunch(NotebookHost notebookHost, Notebook notebook, boolean animate, boolean addToBackStack, boolean restoring, Bundle options, Bundle extras, Function1 onResult, Function0 onComplete) {
        this.host = notebookHost;
        this.notebook = notebook;
        this.animate = animate;
        this.addToBackStack = addToBackStack;
        this.restoring = restoring;
        this.options = options;
        this.extras = extras;
        this.onResult = onResult;
        this.onComplete = onComplete;
    }

    @Override
    public final Object invoke() {
        // The trailing true is the only argument not taken from a field. Each invocation makes the
        // call again, and nothing here stops a second run.
        this.host.openNotebookCore(this.notebook, this.animate, this.addToBackStack, this.restoring, this.options, this.extras, this.onResult, this.onComplete, true);
        return Unit.INSTANCE;
    }
}
