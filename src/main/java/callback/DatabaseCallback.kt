/*
 * Builds and checks the app database's schema through three paths that share one table list,
 * EXPECTED_TABLES: createAllTables writes the SQL by hand, dropAllTables walks the list's keys,
 * and onValidateSchema turns each list into a TableInfo and compares it with what SQLite reports.
 * The hand-written CREATE statements and the lists are kept separately, so a column added to one
 * must be added to the other with the same name, type, nullability and key position, or validation
 * fails after a migration. The remaining hooks only pass the database on to AppDatabase_Impl's
 * dispatch methods.
 */
package callback

import androidx.room.RoomOpenHelper
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import com.lp.diary.time.lock.database.AppDatabase_Impl

/**
 * The open-helper delegate of [AppDatabase_Impl]: creates the eight tables of schema version 14 on
 * a fresh install, drops them on a destructive migration, and after each migration checks that
 * every table has the columns the entities expect.
 */
class DatabaseCallback(private val database: AppDatabase_Impl) : RoomOpenHelper.Delegate(14) {

    override fun createAllTables(db: SupportSQLiteDatabase) {
        // IF NOT EXISTS leaves an existing table with its old columns untouched; any gap then
        // shows up only in onValidateSchema. commentsRef is the one Diary TEXT column without NOT
        // NULL, which is why the Diary list uses nullableText for it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Diary` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `uuid` TEXT NOT NULL, `title` TEXT NOT NULL, `smallContent` TEXT NOT NULL, `draftContent` TEXT NOT NULL, `richContent` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `lastUpdateTime` INTEGER NOT NULL, `showTime` INTEGER NOT NULL, `globalTextSize` INTEGER NOT NULL, `globalTextColor` TEXT NOT NULL, `globalLineSpaceScale` REAL NOT NULL, `globalTextSpaceScale` REAL NOT NULL, `globalAlignGravity` INTEGER NOT NULL, `labIds` TEXT NOT NULL, `weatherIds` TEXT NOT NULL, `moodIds` TEXT NOT NULL, `noteBookIds` TEXT NOT NULL, `picNames` TEXT NOT NULL, `bgId` TEXT NOT NULL, `textNum` INTEGER NOT NULL, `status` INTEGER NOT NULL, `pinTime` INTEGER NOT NULL, `metaUpdateTime` INTEGER NOT NULL, `favoriteTime` INTEGER NOT NULL, `commentsJson` TEXT NOT NULL, `commentsRef` TEXT, `placeIds` TEXT NOT NULL, `favoriteUpdateTime` INTEGER NOT NULL, `commentUpdateTime` INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `TagLab` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT NOT NULL, `sortNum` INTEGER NOT NULL, `lastUpdateTime` INTEGER NOT NULL, `uuid` TEXT NOT NULL, `status` INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `HeadInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `icon` TEXT NOT NULL, `content` TEXT NOT NULL, `isSys` INTEGER NOT NULL, `challengeInfo` TEXT NOT NULL, `lastUpdateTime` INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `UserInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `email` TEXT NOT NULL, `password` TEXT NOT NULL, `userTypeCode` TEXT NOT NULL, `expirationTime` INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `TemplateInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `templateName` TEXT NOT NULL, `templateDesc` TEXT NOT NULL, `templateJson` TEXT NOT NULL, `sortNum` INTEGER NOT NULL, `uuid` TEXT NOT NULL, `lastUpdateTime` INTEGER NOT NULL, `status` INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `MoodInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT NOT NULL, `sortNum` INTEGER NOT NULL, `lastUpdateTime` INTEGER NOT NULL, `uuid` TEXT NOT NULL, `status` INTEGER NOT NULL, `score` REAL NOT NULL, `type` INTEGER NOT NULL, `coreFileName` TEXT NOT NULL, `moodColor` TEXT NOT NULL, `nameOverride` TEXT, `contentUpdateTime` INTEGER NOT NULL)")
        // NoteBookSettings and NamedPlace are the only tables keyed by a text column rather than
        // an autoincrement id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `NoteBookSettings` (`uuid` TEXT NOT NULL, `name` TEXT NOT NULL, `bg` TEXT NOT NULL, `sortNum` INTEGER NOT NULL, `lastUpdateTime` INTEGER NOT NULL, `status` INTEGER NOT NULL, `properties` TEXT, PRIMARY KEY(`uuid`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `NamedPlace` (`placeUuid` TEXT NOT NULL, `name` TEXT, `formattedAddress` TEXT, `countryCode` TEXT, `administrativeArea` TEXT, `subAdministrativeArea` TEXT, `locality` TEXT, `subLocality` TEXT, `latitude` REAL, `longitude` REAL, `coordinateSystem` TEXT, `accuracyMeters` REAL, `isDeleted` INTEGER NOT NULL, `placeUpdateTime` INTEGER NOT NULL, PRIMARY KEY(`placeUuid`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on the fixed row id keeps a single identity row, so running this again
        // overwrites the hash instead of adding a second one.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
    }

    override fun dropAllTables(db: SupportSQLiteDatabase) {
        // Only the tables in EXPECTED_TABLES are dropped; room_master_table is left in place.
        for (table in EXPECTED_TABLES.keys) {
            db.execSQL("DROP TABLE IF EXISTS `$table`")
        }
        // Called after the drops, so it sees a database with no entity tables.
        database.dispatchDestructiveMigration(db)
    }

    override fun onCreate(db: SupportSQLiteDatabase) {
        database.dispatchCreate(db)
    }

    override fun onOpen(db: SupportSQLiteDatabase) {
        database.dispatchOpen(db)
    }

    override fun onPreMigrate(db: SupportSQLiteDatabase) {
        // Runs before any migration step.
        androidx.room.util.dropFtsSyncTriggers(db)
    }

    /**
     * Nothing runs here after migrations.
     */
    override fun onPostMigrate(db: SupportSQLiteDatabase) {
    }

    /** Compares each table as found on disk with the columns its entity expects. */
    override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        // Tables are checked in the map's insertion order, and the first mismatch ends the check,
        // so the result reports at most one table.
        for ((table, columns) in EXPECTED_TABLES) {
            // Keyed by column name; two specs with the same name in one list would leave only the
            // later one.
            val expectedColumns = HashMap<String, TableInfo.Column>(columns.size)
            for (column in columns) {
                // No default value is expected, so the comparison ignores defaults on both sides.
                expectedColumns[column.name] = TableInfo.Column(
                    column.name, column.type, column.notNull, column.primaryKeyPosition, null, TableInfo.CREATED_FROM_ENTITY
                )
            }
            // The expected table has no foreign keys and no indices.
            val expected = TableInfo(table, expectedColumns, HashSet(0), HashSet(0))
            // A table missing from the database reads back with no columns, so it fails the
            // comparison too.
            val existing = TableInfo.read(db, table)
            if (expected != existing) {
                // The message carries both descriptions so the differing column can be found by
                // comparing them.
                return RoomOpenHelper.ValidationResult(
                    false, "$table($table).\n Expected:\n$expected\n Found:\n$existing"
                )
            }
        }
        return RoomOpenHelper.ValidationResult(true, null)
    }

    /**
     * primaryKeyPosition is 0 for a column outside the primary key and 1 for the single key
     * column. notNull must match what SQLite reports for the column as created.
     */
    private class ColumnSpec(val name: String, val type: String, val notNull: Boolean, val primaryKeyPosition: Int = 0)

    companion object {
        const val IDENTITY_HASH = "3760e14054597cfab4e795f6fd67327f"
        const val LEGACY_IDENTITY_HASH = "f28742e5c310a68fb5f1d45c56e2b06f"

        /**
         * Each helper fixes the type and nullability of one column kind; the type strings must
         * equal those in the CREATE statements.
         */
        private fun text(name: String) = ColumnSpec(name, "TEXT", true)
        private fun nullableText(name: String) = ColumnSpec(name, "TEXT", false)
        private fun integer(name: String) = ColumnSpec(name, "INTEGER", true)
        private fun real(name: String) = ColumnSpec(name, "REAL", true)
        private fun nullableReal(name: String) = ColumnSpec(name, "REAL", false)
        /**
         * The id column is declared without NOT NULL in every CREATE statement, so notNull is
         * false here even though it is the primary key (position 1).
         */
        private fun autoId() = ColumnSpec("id", "INTEGER", false, 1)

        /**
         * linkedMapOf keeps the order written here, which both dropAllTables and onValidateSchema
         * follow. For example, "TagLab" expects six columns: the id at key position 1, then name,
         * sortNum, lastUpdateTime, uuid and status, all NOT NULL.
         */
        private val EXPECTED_TABLES: Map<String, List<ColumnSpec>> = linkedMapOf(
            "Diary" to listOf(
                autoId(), text("uuid"), text("title"), text("smallContent"), text("draftContent"),
                text("richContent"), integer("createTime"), integer("lastUpdateTime"), integer("showTime"),
                integer("globalTextSize"), text("globalTextColor"), real("globalLineSpaceScale"),
                real("globalTextSpaceScale"), integer("globalAlignGravity"), text("labIds"), text("weatherIds"),
                text("moodIds"), text("noteBookIds"), text("picNames"), text("bgId"), integer("textNum"),
                integer("status"), integer("pinTime"), integer("metaUpdateTime"), integer("favoriteTime"),
                text("commentsJson"), nullableText("commentsRef"), text("placeIds"),
                integer("favoriteUpdateTime"), integer("commentUpdateTime")
            ),
            "TagLab" to listOf(
                autoId(), text("name"), integer("sortNum"), integer("lastUpdateTime"), text("uuid"), integer("status")
            ),
            "HeadInfo" to listOf(
                autoId(), text("icon"), text("content"), integer("isSys"), text("challengeInfo"), integer("lastUpdateTime")
            ),
            "UserInfo" to listOf(
                autoId(), text("email"), text("password"), text("userTypeCode"), integer("expirationTime")
            ),
            "TemplateInfo" to listOf(
                autoId(), text("templateName"), text("templateDesc"), text("templateJson"), integer("sortNum"),
                text("uuid"), integer("lastUpdateTime"), integer("status")
            ),
            "MoodInfo" to listOf(
                autoId(), text("name"), integer("sortNum"), integer("lastUpdateTime"), text("uuid"), integer("status"),
                real("score"), integer("type"), text("coreFileName"), text("moodColor"), nullableText("nameOverride"),
                integer("contentUpdateTime")
            ),
            "NoteBookSettings" to listOf(
                ColumnSpec("uuid", "TEXT", true, 1), text("name"), text("bg"), integer("sortNum"),
                integer("lastUpdateTime"), integer("status"), nullableText("properties")
            ),
            "NamedPlace" to listOf(
                ColumnSpec("placeUuid", "TEXT", true, 1), nullableText("name"), nullableText("formattedAddress"),
                nullableText("countryCode"), nullableText("administrativeArea"), nullableText("subAdministrativeArea"),
                nullableText("locality"), nullableText("subLocality"), nullableReal("latitude"),
                nullableReal("longitude"), nullableText("coordinateSystem"), nullableReal("accuracyMeters"),
                integer("isDeleted"), integer("placeUpdateTime")
            )
        )
    }
}
