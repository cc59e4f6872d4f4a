/*
 * Every read follows one pattern: acquire a pooled RoomSQLiteQuery, bind its arguments, refuse the
 * main thread, run the query, look up the twelve columns by name and build one MoodInfo per row,
 * then close the cursor and release the statement in finally. Writes cast their argument to
 * MoodInfo and run the matching adapter inside a transaction on the same database.
 * observeActiveMoods alone does not query: it hands a bound statement to a Flow that Room re-runs
 * when MoodInfo changes. The four row readers repeat the same mapping, so a column change must be
 * made in each of them.
 */
package app.bridge2

import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import app.data.query.DaoQueryCallable
import app.diary.model.MoodInfo
import com.lp.diary.time.lock.database.AppDatabase_Impl

/**
 * Reads and writes the MoodInfo table; handed out by AppDatabase.moodDataAccess(). It was merged
 * into MoodDataAccess (as its kind 0) together with view-binding, dialog and camera roles.
 */
class MoodInfoDao(@JvmField val database: AppDatabase_Impl) {
  /**
   * Used by insertMood.
   */
  val insertAdapter = androidx.work.impl.model.DaoInsertionAdapter(database, 11)
  val secondInsertAdapter = androidx.work.impl.model.DaoInsertionAdapter(database, 12)
  /**
   * Used by updateMood.
   */
  val updateAdapter: androidx.work.impl.model.DaoDeletionOrUpdateAdapter
  val firstStatement: androidx.work.impl.model.DaoSharedStatement
  val secondStatement: androidx.work.impl.model.DaoSharedStatement
  /** Empties the MoodInfo table; the cloud restore runs it before writing the backed-up moods. */
  val deleteAllStatement = object : androidx.room.SharedSQLiteStatement(database) {
    // SharedSQLiteStatement compiles this SQL once and hands the same statement to each caller
    // that acquires it, until released.
    override fun createQuery(): String = "DELETE FROM MoodInfo"
  }

  init {
    androidx.work.impl.model.DaoDeletionOrUpdateAdapter(database, 5)
    updateAdapter = androidx.work.impl.model.DaoDeletionOrUpdateAdapter(database, 6)
    androidx.work.impl.model.DaoSharedStatement(database, 32)
    firstStatement = androidx.work.impl.model.DaoSharedStatement(database, 33)
    secondStatement = androidx.work.impl.model.DaoSharedStatement(database, 34)
  }

  /**
   * Returns every row whatever its status, in ascending sortNum; rows with equal sortNum come in
   * whatever order SQLite yields.
   */
  fun loadAllMoods(): List<MoodInfo> {
    val statement = RoomSQLiteQuery.acquire("SELECT * FROM MoodInfo ORDER BY sortNum ASC", 0)
    val connection: RoomDatabase = database
    // Room throws here on the main thread unless the database was built to allow main-thread
    // queries.
    connection.assertNotMainThread()
    val cursor = query(connection, statement, false, null)
    return try {
      // Columns are looked up by name, so the order of columns from SELECT * does not matter.
      val idIndex = getColumnIndexOrThrow(cursor, "id")
      val nameIndex = getColumnIndexOrThrow(cursor, "name")
      val sortNumIndex = getColumnIndexOrThrow(cursor, "sortNum")
      val lastUpdateTimeIndex = getColumnIndexOrThrow(cursor, "lastUpdateTime")
      val uuidIndex = getColumnIndexOrThrow(cursor, "uuid")
      val statusIndex = getColumnIndexOrThrow(cursor, "status")
      val scoreIndex = getColumnIndexOrThrow(cursor, "score")
      val typeIndex = getColumnIndexOrThrow(cursor, "type")
      val coreFileNameIndex = getColumnIndexOrThrow(cursor, "coreFileName")
      val moodColorIndex = getColumnIndexOrThrow(cursor, "moodColor")
      val nameOverrideIndex = getColumnIndexOrThrow(cursor, "nameOverride")
      val contentUpdateTimeIndex = getColumnIndexOrThrow(cursor, "contentUpdateTime")
      // The list is presized to the row count. An empty table yields an empty list, never null.
      val list = ArrayList<MoodInfo>(cursor.count)
      while (cursor.moveToNext()) {
        // Only id and nameOverride are read as nullable; the other columns are read as stored.
        val id: Int? = if (cursor.isNull(idIndex)) null else cursor.getInt(idIndex)
        val name: String = cursor.getString(nameIndex)
        val sortNum = cursor.getInt(sortNumIndex)
        val lastUpdateTime = cursor.getLong(lastUpdateTimeIndex)
        val uuid: String = cursor.getString(uuidIndex)
        val status = cursor.getInt(statusIndex)
        val score = cursor.getFloat(scoreIndex)
        val type = cursor.getInt(typeIndex)
        val coreFileName: String = cursor.getString(coreFileNameIndex)
        val moodColor: String = cursor.getString(moodColorIndex)
        val nameOverride: String? =
          if (cursor.isNull(nameOverrideIndex)) null else cursor.getString(nameOverrideIndex)
        val contentUpdateTime = cursor.getLong(contentUpdateTimeIndex)
        // Arguments are positional and must follow MoodInfo's constructor order; swapping two
        // same-typed columns such as lastUpdateTime and contentUpdateTime would still compile and
        // mix the values.
        list.add(
            MoodInfo(
                id,
                name,
                sortNum,
                lastUpdateTime,
                uuid,
                status,
                score,
                type,
                coreFileName,
                moodColor,
                nameOverride,
                contentUpdateTime
            )
        )
      }
      list
    } finally {
      // The cursor is closed before the statement goes back to Room's pool, on success and on a
      // thrown mapping error alike.
      cursor.close()
      statement.release()
    }
  }

  /**
   * Same mapping as loadAllMoods, limited to rows with status 1.
   */
  fun loadActiveMoods(): List<MoodInfo> {
    val statement = RoomSQLiteQuery.acquire("SELECT * FROM MoodInfo WHERE status = ? ORDER BY sortNum ASC", 1)
    // This binds status = 1, so only rows with status 1 are returned.
    statement.bindLong(1, 1)
    val connection: RoomDatabase = database
    connection.assertNotMainThread()
    val cursor = query(connection, statement, false, null)
    return try {
      val idIndex = getColumnIndexOrThrow(cursor, "id")
      val nameIndex = getColumnIndexOrThrow(cursor, "name")
      val sortNumIndex = getColumnIndexOrThrow(cursor, "sortNum")
      val lastUpdateTimeIndex = getColumnIndexOrThrow(cursor, "lastUpdateTime")
      val uuidIndex = getColumnIndexOrThrow(cursor, "uuid")
      val statusIndex = getColumnIndexOrThrow(cursor, "status")
      val scoreIndex = getColumnIndexOrThrow(cursor, "score")
      val typeIndex = getColumnIndexOrThrow(cursor, "type")
      val coreFileNameIndex = getColumnIndexOrThrow(cursor, "coreFileName")
      val moodColorIndex = getColumnIndexOrThrow(cursor, "moodColor")
      val nameOverrideIndex = getColumnIndexOrThrow(cursor, "nameOverride")
      val contentUpdateTimeIndex = getColumnIndexOrThrow(cursor, "contentUpdateTime")
      val list = ArrayList<MoodInfo>(cursor.count)
      while (cursor.moveToNext()) {
        val id: Int? = if (cursor.isNull(idIndex)) null else cursor.getInt(idIndex)
        val name: String = cursor.getString(nameIndex)
        val sortNum = cursor.getInt(sortNumIndex)
        val lastUpdateTime = cursor.getLong(lastUpdateTimeIndex)
        val uuid: String = cursor.getString(uuidIndex)
        val status = cursor.getInt(statusIndex)
        val score = cursor.getFloat(scoreIndex)
        val type = cursor.getInt(typeIndex)
        val coreFileName: String = cursor.getString(coreFileNameIndex)
        val moodColor: String = cursor.getString(moodColorIndex)
        val nameOverride: String? =
          if (cursor.isNull(nameOverrideIndex)) null else cursor.getString(nameOverrideIndex)
        val contentUpdateTime = cursor.getLong(contentUpdateTimeIndex)
        list.add(
            MoodInfo(
                id,
                name,
                sortNum,
                lastUpdateTime,
                uuid,
                status,
                score,
                type,
                coreFileName,
                moodColor,
                nameOverride,
                contentUpdateTime
            )
        )
      }
      list
    } finally {
      cursor.close()
      statement.release()
    }
  }

  /**
   * CoroutinesRoom.createFlow runs the callable off the main thread and runs it again each time
   * MoodInfo is invalidated; false means each run is not wrapped in a transaction.
   */
  fun observeActiveMoods(): kotlinx.coroutines.flow.Flow<*> {
    val statement = RoomSQLiteQuery.acquire("SELECT * FROM MoodInfo WHERE status = ? ORDER BY sortNum ASC", 1)
    // This uses the same binding as loadActiveMoods (status 1). The query itself runs in
    // DaoQueryCallable, not in this method.
    statement.bindLong(1, 1)
    // Only writes to MoodInfo make the Flow emit again.
    val tableNames = arrayOf("MoodInfo")
    val callable = DaoQueryCallable(this, statement, 2)
    return CoroutinesRoom.createFlow(database, false, tableNames, callable)
  }

  /**
   * Returns every row with that uuid, whatever its status; there is no ORDER BY, so their order is
   * not fixed.
   */
  fun loadMoodsByUuid(uuid: String?): ArrayList<MoodInfo> {
    val statement = RoomSQLiteQuery.acquire("SELECT * FROM MoodInfo WHERE uuid = ?", 1)
    // A null uuid is bound as SQL NULL. Because "uuid = NULL" is never true in SQL, the result is
    // then empty.
    if (uuid == null) {
      statement.bindNull(1)
    } else {
      statement.bindString(1, uuid)
    }
    val connection: RoomDatabase = database
    connection.assertNotMainThread()
    val cursor = query(connection, statement, false, null)
    return try {
      val idIndex = getColumnIndexOrThrow(cursor, "id")
      val nameIndex = getColumnIndexOrThrow(cursor, "name")
      val sortNumIndex = getColumnIndexOrThrow(cursor, "sortNum")
      val lastUpdateTimeIndex = getColumnIndexOrThrow(cursor, "lastUpdateTime")
      val uuidIndex = getColumnIndexOrThrow(cursor, "uuid")
      val statusIndex = getColumnIndexOrThrow(cursor, "status")
      val scoreIndex = getColumnIndexOrThrow(cursor, "score")
      val typeIndex = getColumnIndexOrThrow(cursor, "type")
      val coreFileNameIndex = getColumnIndexOrThrow(cursor, "coreFileName")
      val moodColorIndex = getColumnIndexOrThrow(cursor, "moodColor")
      val nameOverrideIndex = getColumnIndexOrThrow(cursor, "nameOverride")
      val contentUpdateTimeIndex = getColumnIndexOrThrow(cursor, "contentUpdateTime")
      val list = ArrayList<MoodInfo>(cursor.count)
      while (cursor.moveToNext()) {
        val id: Int? = if (cursor.isNull(idIndex)) null else cursor.getInt(idIndex)
        val name: String = cursor.getString(nameIndex)
        val sortNum = cursor.getInt(sortNumIndex)
        val lastUpdateTime = cursor.getLong(lastUpdateTimeIndex)
        // Named moodUuid so it does not shadow the uuid parameter.
        val moodUuid: String = cursor.getString(uuidIndex)
        val status = cursor.getInt(statusIndex)
        val score = cursor.getFloat(scoreIndex)
        val type = cursor.getInt(typeIndex)
        val coreFileName: String = cursor.getString(coreFileNameIndex)
        val moodColor: String = cursor.getString(moodColorIndex)
        val nameOverride: String? =
          if (cursor.isNull(nameOverrideIndex)) null else cursor.getString(nameOverrideIndex)
        val contentUpdateTime = cursor.getLong(contentUpdateTimeIndex)
        list.add(
            MoodInfo(
                id,
                name,
                sortNum,
                lastUpdateTime,
                moodUuid,
                status,
                score,
                type,
                coreFileName,
                moodColor,
                nameOverride,
                contentUpdateTime
            )
        )
      }
      list
    } finally {
      cursor.close()
      statement.release()
    }
  }

  /**
   * ReorderTransaction reads each mood through this before writing its new sortNum back with
   * updateMood.
   */
  fun findActiveMoodByUuid(uuid: String?): MoodInfo? {
    val statement = RoomSQLiteQuery.acquire("SELECT * FROM MoodInfo WHERE uuid = ? AND status = ?", 2)
    // With a null uuid no row matches, so the result is null. If several rows match, only the
    // first is returned.
    if (uuid == null) {
      statement.bindNull(1)
    } else {
      statement.bindString(1, uuid)
    }
    // The second argument limits the match to status 1, so a mood with any other status is not
    // found.
    statement.bindLong(2, 1)
    val connection: RoomDatabase = database
    connection.assertNotMainThread()
    val cursor = query(connection, statement, false, null)
    return try {
      val idIndex = getColumnIndexOrThrow(cursor, "id")
      val nameIndex = getColumnIndexOrThrow(cursor, "name")
      val sortNumIndex = getColumnIndexOrThrow(cursor, "sortNum")
      val lastUpdateTimeIndex = getColumnIndexOrThrow(cursor, "lastUpdateTime")
      val uuidIndex = getColumnIndexOrThrow(cursor, "uuid")
      val statusIndex = getColumnIndexOrThrow(cursor, "status")
      val scoreIndex = getColumnIndexOrThrow(cursor, "score")
      val typeIndex = getColumnIndexOrThrow(cursor, "type")
      val coreFileNameIndex = getColumnIndexOrThrow(cursor, "coreFileName")
      val moodColorIndex = getColumnIndexOrThrow(cursor, "moodColor")
      val nameOverrideIndex = getColumnIndexOrThrow(cursor, "nameOverride")
      val contentUpdateTimeIndex = getColumnIndexOrThrow(cursor, "contentUpdateTime")
      // moveToFirst is false on an empty result, which takes the null branch.
      if (cursor.moveToFirst()) {
        val id: Int? = if (cursor.isNull(idIndex)) null else cursor.getInt(idIndex)
        val name: String = cursor.getString(nameIndex)
        val sortNum = cursor.getInt(sortNumIndex)
        val lastUpdateTime = cursor.getLong(lastUpdateTimeIndex)
        val moodUuid: String = cursor.getString(uuidIndex)
        val status = cursor.getInt(statusIndex)
        val score = cursor.getFloat(scoreIndex)
        val type = cursor.getInt(typeIndex)
        val coreFileName: String = cursor.getString(coreFileNameIndex)
        val moodColor: String = cursor.getString(moodColorIndex)
        val nameOverride: String? =
          if (cursor.isNull(nameOverrideIndex)) null else cursor.getString(nameOverrideIndex)
        val contentUpdateTime = cursor.getLong(contentUpdateTimeIndex)
        MoodInfo(
            id,
            name,
            sortNum,
            lastUpdateTime,
            moodUuid,
            status,
            score,
            type,
            coreFileName,
            moodColor,
            nameOverride,
            contentUpdateTime
        )
      } else {
        null
      }
    } finally {
      cursor.close()
      statement.release()
    }
  }

  /**
   * Example: sortNum values 0, 3 and 7 give 7; an empty table gives null.
   */
  fun findMaxSortNum(): Int? {
    val statement = RoomSQLiteQuery.acquire("SELECT MAX(sortNum) FROM MoodInfo", 0)
    val connection: RoomDatabase = database
    connection.assertNotMainThread()
    val cursor = query(connection, statement, false, null)
    return try {
      // MAX over an empty table yields one row holding NULL. That case returns null, so callers
      // must handle it before adding 1.
      if (cursor.moveToFirst() && !cursor.isNull(0)) {
        // The single unnamed result column is read by index 0.
        cursor.getInt(0)
      } else {
        null
      }
    } finally {
      cursor.close()
      statement.release()
    }
  }

  /**
   * mood must be a MoodInfo, or the cast throws before any database call is made.
   */
  fun insertMood(mood: Any?) {
    val typedMood = mood as MoodInfo
    val connection: RoomDatabase = database
    connection.assertNotMainThread()
    // o() is reached only if the insert does not throw. j() always runs through finally.
    connection.beginTransaction()
    try {
      val insertHelper: androidx.work.impl.model.DaoInsertionAdapter =
        insertAdapter
      insertHelper.insert(typedMood)
      // Marked successful only after the adapter returned, so endTransaction commits; a throw
      // skips this and the insert is rolled back.
      connection.setTransactionSuccessful()
    } finally {
      connection.endTransaction()
    }
  }

  /**
   * mood must be a MoodInfo. Updates go through updateAdapter. o() runs
   * only on success, and j() always runs.
   */
  fun updateMood(mood: Any?) {
    // Called inside an outer transaction, as ReorderTransaction does, this begin and end nest
    // within it, and the change is committed only when the outer transaction ends successfully.
    val typedMood = mood as MoodInfo
    val connection: RoomDatabase = database
    connection.assertNotMainThread()
    connection.beginTransaction()
    try {
      val updateHelper: androidx.work.impl.model.DaoDeletionOrUpdateAdapter =
        updateAdapter
      updateHelper.handle(typedMood)
      connection.setTransactionSuccessful()
    } finally {
      connection.endTransaction()
    }
  }
}
