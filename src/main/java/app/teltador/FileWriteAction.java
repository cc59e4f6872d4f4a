/*
 * Deletes a recorded file when invoked: invoke passes the owner's activity and the stored file to
 * RecordedVideos.deleteRecording and returns Unit.INSTANCE, and every kind value leads to that
 * same call.
 */
package app.teltador;

import java.io.File;

import kotlin.Unit;
import app.parcelable.RecordedVideos;
import kotlin.jvm.functions.Function0;

public final class FileWriteAction implements Function0 {
    public final File file;
    public final int kind;
    public final TeltaDorController owner;

    public FileWriteAction(TeltaDorController owner, File file, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.file = file;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                RecordedVideos.deleteRecording(this.owner.activity, this.file);
                return Unit.INSTANCE;
            default:
                RecordedVideos.deleteRecording(this.owner.activity, this.file);
                return Unit.INSTANCE;
        }
    }
}
