/*
 * Room callback that, on each database open, installs a trigger making any Diary insert fail when
 * its uuid already belongs to another row.
 */
package db;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class DiaryUuidTriggerMigration extends RoomDatabase.Callback {
    @Override
    public final void onOpen(SupportSQLiteDatabase transaction) {
        // The trigger runs after the insert and skips the new row by id, so RAISE(ABORT) undoes
        // only a clashing insert; IF NOT EXISTS lets this run on every open.
        transaction.execSQL("CREATE TRIGGER IF NOT EXISTS Diary_reject_duplicate_uuid_insert\nAFTER INSERT ON Diary\nWHEN EXISTS (SELECT 1 FROM Diary WHERE uuid = NEW.uuid AND id <> NEW.id)\nBEGIN\n    SELECT RAISE(ABORT, 'Diary UUID already exists');\nEND");
    }
}
