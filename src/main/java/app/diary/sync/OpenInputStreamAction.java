/*
 * Acts as a Kotlin no-argument function that opens an InputStream on the document URI of a
 * FileEntry through the context's ContentResolver. Both kind values run the same call, and any
 * failure is rethrown as the same object without wrapping.
 */
package app.diary.sync;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class OpenInputStreamAction implements Function0 {
    public final Context context;
    public final FileEntry uriHolder;
    public final int kind;

    public OpenInputStreamAction(Context context, FileEntry uriHolder, int kind) {
        this.kind = kind;
        this.context = context;
        this.uriHolder = uriHolder;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                try {
                    // The URI is read when invoke runs, not at construction; the returned stream
                    // belongs to the caller, who must close it.
                    return context.getContentResolver().openInputStream(uriHolder.getDocument().getUri());
                } catch (Throwable thr) {
                    // rethrow never returns normally; the throw keyword only satisfies Java's
                    // rules that every path ends in a return or throw.
                    throw rethrow(thr);
                }
            default:
                try {
                    return context.getContentResolver().openInputStream(uriHolder.getDocument().getUri());
                } catch (Throwable thr) {
                    throw rethrow(thr);
                }

        }

    }

    // Passes checked exceptions through without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of erasure this cast is never checked at run time, so the original exception
        // object leaves as is, checked or not.
        throw (T) thrown;
    }
}
