/*
 * Carries a kind and a mood data-access reference; invoking it never returns a value and always
 * throws IllegalStateException naming the kind.
 */
package app.dialog2;


import app.bridge2.MoodDataAccess;



import kotlin.jvm.functions.Function0;

public final class ExportAction implements Function0 {
    public final int kind;
    public final MoodDataAccess dataAccess;

    public ExportAction(MoodDataAccess moodDataAccess, int i) {
        this.kind = i;
        this.dataAccess = moodDataAccess;
    }

    @Override
    public final Object invoke() {
        throw new IllegalStateException("ExportAction kind " + kind + ": unreached, see ExportActionUnreached.java");
    }
}
