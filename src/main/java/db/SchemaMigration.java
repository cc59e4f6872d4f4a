/*
 * Room migration whose SQL is chosen by an integer tag fixed at construction, while the version
 * pair goes to Room's Migration base. Each migrate call runs only the statements of its own
 * variant against the database Room passes in. Some variants wrap statements in empty catch blocks
 * so that a failed statement does not end the migration. Other variants let SQL errors propagate
 * to Room.
 */
package db;

import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class SchemaMigration extends Migration {
    // Selects which schema step this instance applies.
    public final int variant;

    /**
     * Nothing here checks that tag fits the start and end versions, so the caller has to pair
     * them.
     */
    public SchemaMigration(int startVersion, int endVersion, int tag) {
        super(startVersion, endVersion);
        this.variant = tag;
    }

    @Override
    public final void migrate(SupportSQLiteDatabase transaction) {
        // Tags 0 to 11 have their own step, and any other value falls through to default.
        switch (this.variant) {
            case 0:
                // Each ADD COLUMN has its own try, so if the first one fails, for example because
                // pinTime already exists, the second still runs.
                try {
                    transaction.execSQL("ALTER TABLE Diary ADD COLUMN pinTime INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {}
                try {
                    transaction.execSQL("ALTER TABLE Diary ADD COLUMN metaUpdateTime INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e2) {}
                return;
            // These statements have no try, so the first failure stops the variant and is passed
            // on to Room.
            case 1:
                transaction.execSQL("ALTER TABLE Diary ADD COLUMN favoriteTime INTEGER NOT NULL DEFAULT 0");
                transaction.execSQL("ALTER TABLE Diary ADD COLUMN favoriteUpdateTime INTEGER NOT NULL DEFAULT 0");
                transaction.execSQL("ALTER TABLE Diary ADD COLUMN commentsJson TEXT NOT NULL DEFAULT '[]'");
                transaction.execSQL("ALTER TABLE Diary ADD COLUMN commentUpdateTime INTEGER NOT NULL DEFAULT 0");
                return;
            case 2:
                // This runs before the new columns below and reads favoriteUpdateTime and
                // commentUpdateTime, which come from variant 1. Multi-argument MAX is SQLite's
                // per-row scalar, so values 5, 0, 9 and 3 give 9.
                transaction.execSQL("UPDATE Diary SET metaUpdateTime = MAX(lastUpdateTime, metaUpdateTime, favoriteUpdateTime, commentUpdateTime)");
                transaction.execSQL("ALTER TABLE Diary ADD COLUMN commentsRef TEXT");
                transaction.execSQL("ALTER TABLE Diary ADD COLUMN placeIds TEXT NOT NULL DEFAULT ''");
                transaction.execSQL("CREATE TABLE `NoteBookSettings` (`uuid` TEXT NOT NULL, `name` TEXT NOT NULL, `bg` TEXT NOT NULL, `sortNum` INTEGER NOT NULL, `lastUpdateTime` INTEGER NOT NULL, `status` INTEGER NOT NULL, `properties` TEXT, PRIMARY KEY(`uuid`))");
                // With INSERT OR REPLACE, a later row with the same uuid overwrites an earlier
                // one. Because of the ORDER BY, the row with the highest lastUpdateTime wins, with
                // ties settled by status and then id; the id column itself is not copied.
                transaction.execSQL("INSERT OR REPLACE INTO NoteBookSettings (uuid, name, bg, sortNum, lastUpdateTime, status) SELECT uuid, name, bg, sortNum, lastUpdateTime, status FROM NoteBook ORDER BY lastUpdateTime, status, id");
                // NoteBook is dropped only after its rows are copied, and from then on
                // NoteBookSettings holds that data.
                transaction.execSQL("DROP TABLE NoteBook");
                transaction.execSQL("CREATE TABLE `NamedPlace` (`placeUuid` TEXT NOT NULL, `name` TEXT, `formattedAddress` TEXT, `countryCode` TEXT, `administrativeArea` TEXT, `subAdministrativeArea` TEXT, `locality` TEXT, `subLocality` TEXT, `latitude` REAL, `longitude` REAL, `coordinateSystem` TEXT, `accuracyMeters` REAL, `isDeleted` INTEGER NOT NULL, `placeUpdateTime` INTEGER NOT NULL, PRIMARY KEY(`placeUuid`))");
                return;
            case 3:
                transaction.execSQL("ALTER TABLE MoodInfo ADD COLUMN nameOverride TEXT");
                transaction.execSQL("ALTER TABLE MoodInfo ADD COLUMN contentUpdateTime INTEGER NOT NULL DEFAULT 0");
                return;
            case 4:
                transaction.execSQL("ALTER TABLE HeadInfo ADD COLUMN challengeInfo TEXT NOT NULL DEFAULT ''");
                return;
            case 5:
                transaction.execSQL("CREATE TABLE IF NOT EXISTS `UserInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `email` TEXT NOT NULL, `password` TEXT NOT NULL, `userTypeCode` TEXT NOT NULL, `expirationTime` INTEGER NOT NULL)");
                return;
            // The old UserInfo rows are not copied before the drop, so the recreated table, whose
            // id is no longer declared NOT NULL, starts empty.
            case 6:
                transaction.execSQL("DROP TABLE UserInfo");
                transaction.execSQL("CREATE TABLE IF NOT EXISTS `UserInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `email` TEXT NOT NULL, `password` TEXT NOT NULL, `userTypeCode` TEXT NOT NULL, `expirationTime` INTEGER NOT NULL)");
                return;
            case 7:
                transaction.execSQL("ALTER TABLE Diary ADD COLUMN draftContent TEXT NOT NULL DEFAULT ''");
                return;
            case 8:
                transaction.execSQL("CREATE TABLE IF NOT EXISTS `TemplateInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `templateName` TEXT NOT NULL, `templateDesc` TEXT NOT NULL, `templateJson` TEXT NOT NULL, `sortNum` INTEGER NOT NULL, `uuid` TEXT NOT NULL, `lastUpdateTime` INTEGER NOT NULL, `status` INTEGER NOT NULL)");
                return;
            case 9:
                transaction.execSQL("ALTER TABLE Diary ADD COLUMN richContent TEXT NOT NULL DEFAULT ''");
                return;
            // An empty catch, so if picNames already exists the failed ADD COLUMN does not fail
            // the migration.
            case 10:
                try {
                    transaction.execSQL("ALTER TABLE Diary ADD COLUMN picNames TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {}
                return;
            // Both updates share one try, so if the first throws, the second is skipped.
            case 11:
                try {
                    transaction.execSQL("UPDATE Diary SET draftContent = '' WHERE draftContent IS NULL");
                    transaction.execSQL("UPDATE Diary SET picNames = '' WHERE picNames IS NULL");
                } catch (Exception e) {}
                return;
            // Any tag outside 0 to 11 creates MoodInfo if it is missing, and errors are ignored
            // because both paths just return.
            default:
                try {
                    transaction.execSQL("CREATE TABLE IF NOT EXISTS `MoodInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT NOT NULL, `sortNum` INTEGER NOT NULL, `lastUpdateTime` INTEGER NOT NULL, `uuid` TEXT NOT NULL, `status` INTEGER NOT NULL, `score` REAL NOT NULL, `type` INTEGER NOT NULL, `coreFileName` TEXT NOT NULL, `moodColor` TEXT NOT NULL)");
                    return;
                } catch (Exception e2) {
                    return;
                }
        }
    }
}
