/*
 * Mutable, serializable holder for transfer progress: the bytes handled so far, the total content
 * length and a done flag. The constructor stores all three exactly as given, with no range checks.
 * Setters change each one independently, so keeping them consistent is up to the caller. toString
 * puts all three fields into one line.
 */
package com.lp.network;

import app.util.Helpers;

import java.io.Serializable;

public final class ProgressModel implements Serializable {
    private boolean isDone;
    private long contentLength;
    private long currentBytes;

    public ProgressModel(long currentBytes, long contentLength, boolean isDone) {
        this.currentBytes = currentBytes;
        this.contentLength = contentLength;
        this.isDone = isDone;
    }

    public final long getContentLength() {
        return this.contentLength;
    }

    public final long getCurrentBytes() {
        return this.currentBytes;
    }

    public final boolean isDone() {
        return this.isDone;
    }

    public final void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public final void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public final void setDone(boolean isDone) {
        this.isDone = isDone;
    }

    @Override
    public String toString() {
        long currentBytes = this.currentBytes;
        // Helpers.buildLongString is given currentBytes and two text pieces, and returns a builder
        // that is then extended with contentLength and the done flag.
        return Helpers.INSTANCE.buildLongString(currentBytes, "ProgressModel{currentBytes=", ", contentLength=").append(this.contentLength).append(", done=").append(this.isDone).append("}").toString();
    }
}
