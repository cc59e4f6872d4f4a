/*
 * Provides the concrete AppDatabase for Room over eight tables. Each DAO accessor builds its DAO
 * on first use under a lock and caches it in a @Volatile field, so every later call returns the
 * same instance. createOpenHelper wires a RoomOpenHelper, carrying a DatabaseCallback for this
 * database, into the configured SQLite open-helper factory. The invalidation tracker watches the
 * same eight table names that clearAllTables empties. The dispatch methods pass create, open and
 * destructive-migration events on to the registered callbacks.
 */
package com.lp.diary.time.lock.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.work.impl.model.DaoInsertionAdapter
import androidx.work.impl.model.DaoSharedStatement
import androidx.work.impl.model.DaoDeletionOrUpdateAdapter
import callback.DatabaseCallback
import app.bridge2.ChallengeDao
import app.bridge2.NoteBookSettingsDao
import app.bridge2.DiaryDao
import app.bridge2.DiaryDaoImpl
import app.bridge2.EntryDao
import app.bridge2.MoodInfoDao
import dao.RecordDao
import app.bridge2.TemplateDao
import java.util.Collections

class AppDatabase_Impl : AppDatabase() {

    /**
     * Double-checked locking: the unlocked read returns a cached DAO cheaply, and only the first
     * callers enter the synchronized block on this database.
     */
    override fun locationDao(): com.lp.diary.time.lock.feature.location.DiaryDao {
            if (_namedPlaceDao != null) {
                return _namedPlaceDao!!
            } else {
                synchronized (this) {
                    // This is checked again inside the lock because another thread may have built
                    // and stored the DAO between the first check and taking the lock; without it,
                    // two instances could be created.
                    if (_namedPlaceDao == null) {
                        val dao = com.lp.diary.time.lock.feature.location.DiaryDao()
                        dao.database = this
                        dao.insertionAdapter = DaoInsertionAdapter(this, 7)
                        dao.clearPlacesStatement = DaoSharedStatement(this, 20)
                        dao.holder = DaoSharedStatement(this, 21)
                        // The field is assigned only after the database, adapters and statements
                        // are set, so a thread on the unlocked fast path never sees a
                        // half-configured DAO.
                        _namedPlaceDao = dao
                    }
                    return _namedPlaceDao!!
                }
            }
        }

    /**
     * The cache field is typed DiaryDaoImpl while the accessor returns the DiaryDao interface, so
     * callers see only the interface.
     */
    override fun diaryDao(): DiaryDao {
            if (_diaryDao != null) {
                return _diaryDao!!
            } else {
                synchronized (this) {
                    if (_diaryDao == null) {
                        _diaryDao = DiaryDaoImpl(this)
                    }
                    return _diaryDao!!
                }
            }
        }

    override fun dataHolder(): NoteBookSettingsDao {
            if (_tagLabDao != null) {
                return _tagLabDao!!
            } else {
                synchronized (this) {
                    if (_tagLabDao == null) {
                        _tagLabDao = NoteBookSettingsDao(this)
                    }
                    return _tagLabDao!!
                }
            }
        }

    override fun entryDao(): EntryDao {
            if (_headInfoDao != null) {
                return _headInfoDao!!
            } else {
                synchronized (this) {
                    if (_headInfoDao == null) {
                        _headInfoDao = EntryDao(this)
                    }
                    return _headInfoDao!!
                }
            }
        }

    override fun challengeDao(): ChallengeDao {
            if (_userInfoDao != null) {
                return _userInfoDao!!
            } else {
                synchronized (this) {
                    if (_userInfoDao == null) {
                        // As in locationDao, the DAO is configured through property assignments
                        // before it is stored in the volatile field.
                        val dao = ChallengeDao()
                        dao.db = this
                        dao.insertionAdapter = DaoInsertionAdapter(this, 10)
                        DaoDeletionOrUpdateAdapter(this, 3)
                        dao.deletionOrUpdateAdapter = DaoDeletionOrUpdateAdapter(this, 4)
                        dao.deleteAllStatement = DaoSharedStatement(this, 30)
                        _userInfoDao = dao
                    }
                    return _userInfoDao!!
                }
            }
        }

    override fun recordDao(): RecordDao {
            if (_templateInfoDao != null) {
                return _templateInfoDao!!
            } else {
                synchronized (this) {
                    if (_templateInfoDao == null) {
                        _templateInfoDao = RecordDao(this)
                    }
                    return _templateInfoDao!!
                }
            }
        }

    override fun templateDao(): TemplateDao {
            if (_moodInfoDao != null) {
                return _moodInfoDao!!
            } else {
                synchronized (this) {
                    if (_moodInfoDao == null) {
                        _moodInfoDao = TemplateDao(this)
                    }
                    return _moodInfoDao!!
                }
            }
        }

    override fun moodDataAccess(): MoodInfoDao {
            if (_noteBookSettingsDao != null) {
                return _noteBookSettingsDao!!
            } else {
                synchronized (this) {
                    if (_noteBookSettingsDao == null) {
                        _noteBookSettingsDao = MoodInfoDao(this)
                    }
                    return _noteBookSettingsDao!!
                }
            }
        }

    @Volatile
    private var _namedPlaceDao : com.lp.diary.time.lock.feature.location.DiaryDao? = null

    @Volatile
    private var _diaryDao : DiaryDaoImpl? = null

    @Volatile
    private var _tagLabDao : NoteBookSettingsDao? = null

    @Volatile
    private var _headInfoDao : EntryDao? = null

    @Volatile
    private var _userInfoDao : ChallengeDao? = null

    @Volatile
    private var _templateInfoDao : RecordDao? = null

    @Volatile
    private var _moodInfoDao : TemplateDao? = null

    @Volatile
    private var _noteBookSettingsDao : MoodInfoDao? = null

    /**
     * Both maps are empty, so no shadow tables and no view dependencies are tracked. The table
     * names passed here must match the real tables, or changes to an unlisted table never notify
     * observers.
     */
    override fun createInvalidationTracker(): InvalidationTracker {
        val diaryMap = HashMap<String, String>(0)
        val diaryPopulateTableDependencies = HashMap<String, Set<String>>(0)
        return InvalidationTracker(
            this,
            diaryMap,
            diaryPopulateTableDependencies,
            "Diary",
            "TagLab",
            "HeadInfo",
            "UserInfo",
            "TemplateInfo",
            "MoodInfo",
            "NoteBookSettings",
            "NamedPlace"
        )
    }

    /**
     * RoomOpenHelper checks these identity hashes against the one stored in the database file to
     * detect a schema mismatch. A null config.name gives an in-memory database.
     */
    public override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val identityHash = "3760e14054597cfab4e795f6fd67327f"
        val legacyIdentityHash = "f28742e5c310a68fb5f1d45c56e2b06f"
        val diaryOpenHelperDelegate = RoomOpenHelper(
            config,
            DatabaseCallback(this),
            identityHash,
            legacyIdentityHash
        )
        val diaryMContext = config.context
        val diaryConfiguration = SupportSQLiteOpenHelper.Configuration.builder(diaryMContext)
            .name(config.name)
            .callback(diaryOpenHelperDelegate)
            .build()
        return config.sqliteOpenHelperFactory.create(diaryConfiguration)
    }

    /**
     * The supplied spec map is not read and the returned list is always empty, so schema changes
     * need manual migrations or a destructive fallback.
     */
    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val diaryAutoMigrations = ArrayList<Migration>()
        return diaryAutoMigrations
    }

    /**
     * The returned set is always empty, so no auto-migration spec must be supplied when the
     * database is built.
     */
    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        val requalsMutableRequiredAutoMigrationSpecs = HashSet<Class<out AutoMigrationSpec>>()
        return requalsMutableRequiredAutoMigrationSpecs
    }

    /**
     * Each DAO class is mapped to the same shared empty list, meaning none of them requires a type
     * converter.
     */
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val diaryTypeConverters = HashMap<Class<*>, List<Class<*>>>()
        val emptyConverters = Collections.emptyList<Class<*>>()
        diaryTypeConverters.put(com.lp.diary.time.lock.feature.location.DiaryDao::class.java, emptyConverters)
        diaryTypeConverters.put(DiaryDao::class.java, emptyConverters)
        diaryTypeConverters.put(NoteBookSettingsDao::class.java, emptyConverters)
        diaryTypeConverters.put(EntryDao::class.java, emptyConverters)
        diaryTypeConverters.put(ChallengeDao::class.java, emptyConverters)
        diaryTypeConverters.put(RecordDao::class.java, emptyConverters)
        diaryTypeConverters.put(TemplateDao::class.java, emptyConverters)
        diaryTypeConverters.put(MoodInfoDao::class.java, emptyConverters)
        return diaryTypeConverters
    }

    /** Empties every table in one transaction, then reclaims the space unless a transaction is open. */
    override fun clearAllTables() {
        // This throws when called on the main thread, because the deletes and VACUUM below block
        // on disk I/O.
        super.assertNotMainThread()
        // The writable connection is fetched before the transaction begins so that the same handle
        // runs the deletes and the cleanup in finally.
        val db = super.openHelper.writableDatabase
        try {
            super.beginTransaction()
            for (table in arrayOf("Diary", "TagLab", "HeadInfo", "UserInfo", "TemplateInfo", "MoodInfo", "NoteBookSettings", "NamedPlace")) {
                db.execSQL("DELETE FROM `$table`")
            }
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            // The checkpoint runs even when a delete fails, because it sits in finally; the
            // returned cursor is closed at once since only its side effect matters.
            db.query("PRAGMA wal_checkpoint(FULL)").close()
            // SQLite rejects VACUUM inside a transaction, so space is reclaimed only when no outer
            // transaction is still open, for example when clearAllTables is called within an
            // enclosing one.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM")
            }
        }
    }

    // The open-helper delegate lives in its own class, so these hand it the protected state of
    // RoomDatabase.
    fun dispatchCreate(db: SupportSQLiteDatabase) {
        // When no callbacks are registered, mCallbacks may be null and nothing runs.
        mCallbacks?.forEach { it.onCreate(db) }
    }

    /**
     * The connection is stored and the invalidation tracker is set up on it before any onOpen
     * callback runs, so callbacks already see a tracked database.
     */
    fun dispatchOpen(db: SupportSQLiteDatabase) {
        mDatabase = db
        internalInitInvalidationTracker(db)
        mCallbacks?.forEach { it.onOpen(db) }
    }

    fun dispatchDestructiveMigration(db: SupportSQLiteDatabase) {
        mCallbacks?.forEach { it.onDestructiveMigration(db) }
    }

}
