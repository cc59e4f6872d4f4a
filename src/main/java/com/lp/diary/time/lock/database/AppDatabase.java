/*
 * Builds and caches the app's single Room database and exposes its DAOs. The database moves from
 * schema version 1 to version 14 through a chain of SchemaMigration steps. A callback object is
 * attached when the database is built, and the instance also carries a separate File handle.
 * Callers get the database through getInstance and then reach tables through the abstract DAO
 * accessors.
 */
package com.lp.diary.time.lock.database;

import app.bridge2.ChallengeDao;
import app.bridge2.NoteBookSettingsDao;
import app.bridge2.DiaryDao;
import app.bridge2.EntryDao;
import dao.RecordDao;
import app.bridge2.MoodInfoDao;
import app.bridge2.TemplateDao;
import db.DiaryUuidTriggerMigration;
import db.SchemaMigration;
import androidx.room.RoomDatabase;

import android.content.Context;

import androidx.room.Room;

import java.io.File;

public abstract class AppDatabase extends RoomDatabase {
    /**
     * Volatile so that a thread taking the unlocked fast path in getInstance sees a fully built
     * database.
     */
    public static volatile AppDatabase instance;
    /**
     * Registered as a Room callback, not as a migration, so it runs on Room's database events
     * rather than on a version step.
     */
    public static final DiaryUuidTriggerMigration DIARY_UUID_TRIGGER_MIGRATION = new DiaryUuidTriggerMigration();
    public static final SchemaMigration MIGRATION_1_2 = new SchemaMigration(1, 2, 4);
    public static final SchemaMigration MIGRATION_2_3 = new SchemaMigration(2, 3, 5);
    public static final SchemaMigration MIGRATION_3_4 = new SchemaMigration(3, 4, 6);
    public static final SchemaMigration MIGRATION_4_5 = new SchemaMigration(4, 5, 7);
    public static final SchemaMigration MIGRATION_5_6 = new SchemaMigration(5, 6, 8);
    public static final SchemaMigration MIGRATION_6_7 = new SchemaMigration(6, 7, 9);
    public static final SchemaMigration MIGRATION_7_8 = new SchemaMigration(7, 8, 10);
    public static final SchemaMigration MIGRATION_8_9 = new SchemaMigration(8, 9, 11);
    public static final SchemaMigration MIGRATION_9_10 = new SchemaMigration(9, 10, 12);
    public static final SchemaMigration MIGRATION_10_11 = new SchemaMigration(10, 11, 0);
    public static final SchemaMigration MIGRATION_12_13 = new SchemaMigration(12, 13, 2);
    public static final SchemaMigration MIGRATION_13_14 = new SchemaMigration(13, 14, 3);
    /**
     * Declared after 13_14, but it still bridges version 11 to 12. Room keys migrations by their
     * start and end versions, so the order of declaration and registration does not change the
     * upgrade path.
     */
    public static final SchemaMigration MIGRATION_11_12 = new SchemaMigration(11, 12, 1);
    public File databaseFile;

    /**
     * Returns the cached instance when set. Otherwise it builds "locktime_database" with all
     * migrations and the uuid trigger callback, then caches it.
     */
    public static AppDatabase getInstance(Context context) {
        // Reads the volatile field once into a local, so the common case returns without taking
        // the lock.
        AppDatabase cached = instance;
        if (cached != null) {
            return cached;
        }
        synchronized (AppDatabase.class) {
            // Checks again under the lock, because another thread may have built the database
            // between the first check and here.
            if (instance == null) {
                // Uses the application context so that the singleton never holds on to an
                // activity. allowMainThreadQueries lets DAO calls run on the UI thread without
                // Room's main-thread check.
                AppDatabase database = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "locktime_database")
                        .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6,
                                MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9, MIGRATION_9_10, MIGRATION_10_11,
                                MIGRATION_12_13, MIGRATION_13_14, MIGRATION_11_12)
                        .addCallback(DIARY_UUID_TRIGGER_MIGRATION)
                        .allowMainThreadQueries()
                        .build();
                // Points into the app's files directory. Room keeps "locktime_database" under the
                // databases directory, so this is a different file.
                database.databaseFile = new File(context.getFilesDir(), "LockTimeDiaryData");
                instance = database;
            }
            return instance;
        }
    }

    public abstract ChallengeDao challengeDao();

    public abstract DiaryDao diaryDao();

    /**
     * Returns a DiaryDao type from the location feature, which is a different type from the
     * app.bridge2 DiaryDao above.
     */
    public abstract com.lp.diary.time.lock.feature.location.DiaryDao locationDao();

    public abstract EntryDao entryDao();

    public abstract MoodInfoDao moodDataAccess();

    public abstract TemplateDao templateDao();

    public abstract NoteBookSettingsDao dataHolder();

    public abstract RecordDao recordDao();
}
