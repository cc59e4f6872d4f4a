/*
 * Adds no behaviour of its own; every call goes to BaseOutputStream wrapping out.
 */
package app.notebook.ui;

import java.io.OutputStream;

import stream.BaseOutputStream;

public final class StreamWrapper extends BaseOutputStream {
    public StreamWrapper(OutputStream out) {
        super(out);
    }
}
