/*
 * Dismiss listener that resumes a waiting coroutine continuation with null once the sheet closes.
 * The isActive check skips a continuation that is already resumed or cancelled, which cannot be
 * resumed again.
 */
package app.media.preview;

import kotlinx.coroutines.CancellableContinuation;

import android.content.DialogInterface;

import kotlin.Result;

public final class SheetDismissListener implements DialogInterface.OnDismissListener {
    public final CancellableContinuation continuation;

    public SheetDismissListener(CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        CancellableContinuation cont = this.continuation;
        if (cont.isActive()) {
            cont.resumeWith(null);
        }
    }
}
