/*
 * Runs one of two deferred actions, picked by the constructor, and reuses target, argument and
 * callback with types that depend on the kind. Kind 0 draws an ElementList onto a new
 * A5PageRenderer page bitmap and returns that bitmap. Kind 1, when enabled, replaces any running
 * TeltaDor session with a new one, records the file and session in preferences, and launches the
 * export picker. When disabled, it runs the stored callback under ErrorReporter.
 */
package app.notebook.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.lp.diary.time.lock.feature.picker.TeltaDorOutcome;

import java.io.File;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;
import app.teltador.ImportFailureReporter;
import app.teltador.TeltaDorController;
import app.teltador.TeltaDorSession;
import app.teltador.PickerSheetAction;
import app.teltador.TeltaDorViewModel;
import notebook.ElementList;
import app.util6.ErrorReporter;

public final class ExportAction implements Function0 {
    public final int kind;
    public final Object target;
    public final Object argument;
    public final boolean enabled;
    public final Function callback;

    public ExportAction(ElementList elementList, PaperPalette paperPalette, boolean enabled, Function1 unaryAction) {
        this.target = elementList;
        this.argument = paperPalette;
        this.enabled = enabled;
        this.callback = unaryAction;
        this.kind = 0;
    }

    public ExportAction(boolean enabled, TeltaDorController teltaDorController, File file, Function0 voidCallback) {
        this.kind = 1;
        this.enabled = enabled;
        this.target = teltaDorController;
        this.argument = file;
        this.callback = voidCallback;
    }

    @Override
    public final Object invoke() {
        Function callback = this.callback;
        Object target = this.target;
        Object argument = this.argument;
        boolean enabled = this.enabled;
        switch (this.kind) {
            case 0:
                A5PageRenderer a5PageRenderer = A5PageRenderer.INSTANCE;
                Bitmap bitmapCreatePageBitmap = a5PageRenderer.createPageBitmap();
                Canvas canvasCreateScaledCanvas = a5PageRenderer.createScaledCanvas(bitmapCreatePageBitmap);
                // In this mode callback must be a Function1. The element list drawn is the
                // target's own, and enabled is passed through as the fourth draw argument.
                a5PageRenderer.drawPage((ElementList) target, canvasCreateScaledCanvas, (PaperPalette) argument, enabled, null, kotlin.collections.SetsKt.emptySet(), ((ElementList) target).getElements(), true, true, null, false, (Function1) callback);
                return bitmapCreatePageBitmap;
            default:
                File file = (File) argument;
                if (enabled) {
                    TeltaDorController teltaDorController = (TeltaDorController) target;
                    teltaDorController.getClass();
                    try {
                        TeltaDorSession teltaDorSession = teltaDorController.session;
                        // An open session is finished as INTERRUPTED with reason new_request
                        // before its replacement is made, so the controller holds one session at a
                        // time.
                        if (teltaDorSession != null) {
                            teltaDorController.finishSession(teltaDorSession, TeltaDorOutcome.INTERRUPTED, "new_request");
                        }
                        TeltaDorViewModel sessionStore = teltaDorController.getSessionStore();
                        sessionStore.getClass();
                        Regex regex = TeltaDorSession.Companion.getID_PATTERN();
                        // The id is a random UUID with its dashes removed, upper-cased under
                        // Locale.ROOT, giving 32 hex characters. The start time is the current
                        // wall clock.
                        TeltaDorSession newSession = new TeltaDorSession(java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase(java.util.Locale.ROOT), System.currentTimeMillis(), 1, "recording_export");
                        sessionStore.setSession(newSession);
                        // The new session is stored in the view model before the controller's own
                        // field, and any active request is dropped.
                        teltaDorController.session = newSession;
                        teltaDorController.activeRequest = null;
                        file.setLastModified(System.currentTimeMillis());
                        // apply() writes the file name and session id to preferences without
                        // blocking this call.
                        teltaDorController.getPreferences().edit().putString("file", file.getName()).putString("session", newSession.getSessionId()).apply();
                        // launching is set before launch. Any throwable from this block resets it
                        // to false in the catch below.
                        teltaDorController.launching = true;
                        // The suggested name is the file name prefixed with YourDiary_, so
                        // notes.m4a becomes YourDiary_notes.m4a.
                        teltaDorController.getExportLauncher().launch("YourDiary_" + file.getName());
                    } catch (Throwable th) {
                        // After reporting the error, the two follow-up actions run under separate
                        // runGuarded labels, state first and then launch.
                        ErrorReporter.report(th);
                        teltaDorController.launching = false;
                        ErrorReporter.runGuarded("export.state", new PickerSheetAction(teltaDorController, 0));
                        ErrorReporter.runGuarded("export.launch", new ImportFailureReporter(teltaDorController, th, 5));
                    }
                } else {
                    // In the disabled path, callback must be a Function0.
                    ErrorReporter.runGuarded("recording.later", (Function0) callback);
                }
                return Unit.INSTANCE;
        }
    }
}
