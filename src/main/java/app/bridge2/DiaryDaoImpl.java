/*
 * Reads and writes diary rows in a Room-managed SQLite table through one AppDatabase_Impl
 * instance. Most methods first assert they are off the main thread. They then either acquire a
 * pooled RoomSQLiteQuery or a shared statement, bind arguments, run it and hand the statement back
 * in a finally block, or pass an entity to an adapter inside a transaction. Row reads decode
 * cursors in three ways: by optional column name in readDiary, by required column name for SELECT
 * * queries, and by fixed position for summary queries. Those summary queries trim smallContent
 * and replace draftContent and richContent with marker strings. The adapters and shared statements
 * are built once in the constructor and reused by every call, and one method returns LiveData that
 * reruns its query when the Diary table changes.
 */
package app.bridge2;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.work.impl.model.DaoInsertionAdapter;
import androidx.work.impl.model.DaoSharedStatement;
import androidx.work.impl.model.DaoDeletionOrUpdateAdapter;


import com.lp.diary.time.lock.database.AppDatabase_Impl;
import com.lp.diary.time.lock.database.table.Diary;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements DiaryDao on top of a single database object. Every write here runs inside a
 * transaction begun and ended on that object, and every read closes its cursor in a finally block
 * before returning.
 */
public final class DiaryDaoImpl implements DiaryDao {
    /**
     * Shared by every instance method. It supplies the main-thread check, the transactions, the
     * freshly compiled statement in deleteDiaryById, the cursors, and the invalidation tracker
     * that observeActiveSummaries builds its LiveData from.
     */
    public final AppDatabase_Impl database;
    /**
     * Used only by insertDiary, which opens and commits the surrounding transaction itself rather
     * than relying on the adapter to do so.
     */
    public final DaoInsertionAdapter insertAdapter;
    public final DaoInsertionAdapter updateAdapter;
    /**
     * Used only by update(). Its handle call sits inside the same begin, mark-successful, end
     * sequence that deleteDiary uses with deleteAdapter.
     */
    public final DaoDeletionOrUpdateAdapter updateAdapter2;
    /**
     * Used only by deleteDiary, which casts its argument to Diary before handing it over.
     */
    public final DaoDeletionOrUpdateAdapter deleteAdapter;
    /**
     * Reused by updateDiaryText across calls. Every acquire must be paired with a release, or the
     * holder cannot hand the same compiled statement to the next caller.
     */
    public final DaoSharedStatement updateTextStatement;
    /**
     * Reused by updateStatusByUuid. Bindings are rewritten in full on every call, so nothing
     * carries over from a previous update.
     */
    public final DaoSharedStatement updateStatusStatement;
    public final DaoSharedStatement clearTitleStatement;
    public final DaoSharedStatement getActiveStatement;
    public final DaoSharedStatement findByIdStatement;
    /**
     * Reused by updateDiaryMeta, which fills three placeholders in a fixed order that differs from
     * that method's parameter order.
     */
    public final DaoSharedStatement updateMetaStatement;
    /**
     * Reused by deleteByUuid with a single placeholder, which is bound as either a string or SQL
     * NULL.
     */
    public final DaoSharedStatement deleteByUuidStatement;
    public final DaoSharedStatement deleteAllStatement;

    /**
     * Builds every adapter and shared statement up front from the same database object, so later
     * calls reuse them rather than creating new ones. Each constructor receives the database plus
     * an integer that is passed through unchanged.
     */
    public DiaryDaoImpl(AppDatabase_Impl database) {
        this.database = database;
        this.insertAdapter = new DaoInsertionAdapter(database, 8);
        this.updateAdapter = new DaoInsertionAdapter(database, 9);
        this.updateAdapter2 = new DaoDeletionOrUpdateAdapter(database, 1);
        this.deleteAdapter = new DaoDeletionOrUpdateAdapter(database, 2);
        this.updateTextStatement = new DaoSharedStatement(database, 27);
        this.updateStatusStatement = new DaoSharedStatement(database, 28);
        this.clearTitleStatement = new DaoSharedStatement(database, 29);
        this.getActiveStatement = new DaoSharedStatement(database, 22);
        this.findByIdStatement = new DaoSharedStatement(database, 23);
        this.updateMetaStatement = new DaoSharedStatement(database, 24);
        this.deleteByUuidStatement = new DaoSharedStatement(database, 25);
        this.deleteAllStatement = new DaoSharedStatement(database, 26);
    }

    // Columns missing from the cursor fall back to null or zero.
    public static Diary readDiary(Cursor cursor) {
        // CursorUtil.getColumnIndex returns -1 when the cursor lacks a column, and each -1 test
        // below checks for that. This lets one reader serve SELECT * results, the summary
        // projection observed in observeActiveSummaries, and any caller-built query passed to
        // queryDiaries.
        int columnIndexOfId = CursorUtil.getColumnIndex(cursor, "id");
        int columnIndexOfUuid = CursorUtil.getColumnIndex(cursor, "uuid");
        int columnIndexOfTitle = CursorUtil.getColumnIndex(cursor, "title");
        int columnIndexOfSmallContent = CursorUtil.getColumnIndex(cursor, "smallContent");
        int columnIndexOfDraftContent = CursorUtil.getColumnIndex(cursor, "draftContent");
        int columnIndexOfRichContent = CursorUtil.getColumnIndex(cursor, "richContent");
        int columnIndexOfCreateTime = CursorUtil.getColumnIndex(cursor, "createTime");
        int columnIndexOfLastUpdateTime = CursorUtil.getColumnIndex(cursor, "lastUpdateTime");
        int columnIndexOfShowTime = CursorUtil.getColumnIndex(cursor, "showTime");
        int columnIndexOfGlobalTextSize = CursorUtil.getColumnIndex(cursor, "globalTextSize");
        int columnIndexOfGlobalTextColor = CursorUtil.getColumnIndex(cursor, "globalTextColor");
        int columnIndexOfGlobalLineSpaceScale = CursorUtil.getColumnIndex(cursor, "globalLineSpaceScale");
        int columnIndexOfGlobalTextSpaceScale = CursorUtil.getColumnIndex(cursor, "globalTextSpaceScale");
        int columnIndexOfGlobalAlignGravity = CursorUtil.getColumnIndex(cursor, "globalAlignGravity");
        int columnIndexOfLabIds = CursorUtil.getColumnIndex(cursor, "labIds");
        int columnIndexOfWeatherIds = CursorUtil.getColumnIndex(cursor, "weatherIds");
        int columnIndexOfMoodIds = CursorUtil.getColumnIndex(cursor, "moodIds");
        int columnIndexOfNoteBookIds = CursorUtil.getColumnIndex(cursor, "noteBookIds");
        int columnIndexOfPicNames = CursorUtil.getColumnIndex(cursor, "picNames");
        int columnIndexOfBgId = CursorUtil.getColumnIndex(cursor, "bgId");
        int columnIndexOfTextNum = CursorUtil.getColumnIndex(cursor, "textNum");
        int columnIndexOfStatus = CursorUtil.getColumnIndex(cursor, "status");
        int columnIndexOfPinTime = CursorUtil.getColumnIndex(cursor, "pinTime");
        int columnIndexOfMetaUpdateTime = CursorUtil.getColumnIndex(cursor, "metaUpdateTime");
        int columnIndexOfFavoriteTime = CursorUtil.getColumnIndex(cursor, "favoriteTime");
        int columnIndexOfCommentsJson = CursorUtil.getColumnIndex(cursor, "commentsJson");
        int columnIndexOfCommentsRef = CursorUtil.getColumnIndex(cursor, "commentsRef");
        int columnIndexOfPlaceIds = CursorUtil.getColumnIndex(cursor, "placeIds");
        int columnIndexOfFavoriteUpdateTime = CursorUtil.getColumnIndex(cursor, "favoriteUpdateTime");
        int columnIndexOfCommentUpdateTime = CursorUtil.getColumnIndex(cursor, "commentUpdateTime");

        // Text fields and the Integer id test for both -1 and SQL NULL and become null. The long,
        // int and float fields test only for -1, so a present column that holds NULL is read
        // through the cursor's numeric getter rather than mapped to an explicit default. Arguments
        // follow the Diary constructor's order, not the column lookups above: commentsJson,
        // commentsRef and placeIds come after favoriteTime, and favoriteUpdateTime and
        // commentUpdateTime come last.
        return new Diary(
                columnIndexOfId != -1 && !cursor.isNull(columnIndexOfId) ? Integer.valueOf(cursor.getInt(columnIndexOfId)) : null,
                columnIndexOfUuid != -1 && !cursor.isNull(columnIndexOfUuid) ? cursor.getString(columnIndexOfUuid) : null,
                columnIndexOfTitle != -1 && !cursor.isNull(columnIndexOfTitle) ? cursor.getString(columnIndexOfTitle) : null,
                columnIndexOfSmallContent != -1 && !cursor.isNull(columnIndexOfSmallContent) ? cursor.getString(columnIndexOfSmallContent) : null,
                columnIndexOfDraftContent != -1 && !cursor.isNull(columnIndexOfDraftContent) ? cursor.getString(columnIndexOfDraftContent) : null,
                columnIndexOfRichContent != -1 && !cursor.isNull(columnIndexOfRichContent) ? cursor.getString(columnIndexOfRichContent) : null,
                columnIndexOfCreateTime != -1 ? cursor.getLong(columnIndexOfCreateTime) : 0L,
                columnIndexOfLastUpdateTime != -1 ? cursor.getLong(columnIndexOfLastUpdateTime) : 0L,
                columnIndexOfShowTime != -1 ? cursor.getLong(columnIndexOfShowTime) : 0L,
                columnIndexOfGlobalTextSize != -1 ? cursor.getInt(columnIndexOfGlobalTextSize) : 0,
                columnIndexOfGlobalTextColor != -1 && !cursor.isNull(columnIndexOfGlobalTextColor) ? cursor.getString(columnIndexOfGlobalTextColor) : null,
                columnIndexOfGlobalLineSpaceScale != -1 ? cursor.getFloat(columnIndexOfGlobalLineSpaceScale) : 0.0f,
                columnIndexOfGlobalTextSpaceScale != -1 ? cursor.getFloat(columnIndexOfGlobalTextSpaceScale) : 0.0f,
                columnIndexOfGlobalAlignGravity != -1 ? cursor.getInt(columnIndexOfGlobalAlignGravity) : 0,
                columnIndexOfLabIds != -1 && !cursor.isNull(columnIndexOfLabIds) ? cursor.getString(columnIndexOfLabIds) : null,
                columnIndexOfWeatherIds != -1 && !cursor.isNull(columnIndexOfWeatherIds) ? cursor.getString(columnIndexOfWeatherIds) : null,
                columnIndexOfMoodIds != -1 && !cursor.isNull(columnIndexOfMoodIds) ? cursor.getString(columnIndexOfMoodIds) : null,
                columnIndexOfNoteBookIds != -1 && !cursor.isNull(columnIndexOfNoteBookIds) ? cursor.getString(columnIndexOfNoteBookIds) : null,
                columnIndexOfPicNames != -1 && !cursor.isNull(columnIndexOfPicNames) ? cursor.getString(columnIndexOfPicNames) : null,
                columnIndexOfBgId != -1 && !cursor.isNull(columnIndexOfBgId) ? cursor.getString(columnIndexOfBgId) : null,
                columnIndexOfTextNum != -1 ? cursor.getInt(columnIndexOfTextNum) : 0,
                columnIndexOfStatus != -1 ? cursor.getInt(columnIndexOfStatus) : 0,
                columnIndexOfPinTime != -1 ? cursor.getLong(columnIndexOfPinTime) : 0L,
                columnIndexOfMetaUpdateTime != -1 ? cursor.getLong(columnIndexOfMetaUpdateTime) : 0L,
                columnIndexOfFavoriteTime != -1 ? cursor.getLong(columnIndexOfFavoriteTime) : 0L,
                columnIndexOfCommentsJson != -1 && !cursor.isNull(columnIndexOfCommentsJson) ? cursor.getString(columnIndexOfCommentsJson) : null,
                columnIndexOfCommentsRef != -1 && !cursor.isNull(columnIndexOfCommentsRef) ? cursor.getString(columnIndexOfCommentsRef) : null,
                columnIndexOfPlaceIds != -1 && !cursor.isNull(columnIndexOfPlaceIds) ? cursor.getString(columnIndexOfPlaceIds) : null,
                columnIndexOfFavoriteUpdateTime != -1 ? cursor.getLong(columnIndexOfFavoriteUpdateTime) : 0L,
                columnIndexOfCommentUpdateTime != -1 ? cursor.getLong(columnIndexOfCommentUpdateTime) : 0L
        );
    }

    /**
     * Runs the shared statement in deleteByUuidStatement with the given string as its only
     * argument, inside a transaction. The statement is taken before the transaction opens and
     * returned in the outermost finally, so it goes back to its holder even if the update or the
     * commit throws.
     */
    @Override
    public final void deleteByUuid(String str) {
        RoomDatabase databaseHolder = this.database;
        // Throws an IllegalStateException on the main thread unless the database was built to
        // allow main-thread queries. Checking here stops the call before any statement is taken
        // from the holder.
        databaseHolder.assertNotMainThread();
        SharedSQLiteStatement statementHolder = this.deleteByUuidStatement;
        SupportSQLiteStatement acquire = statementHolder.acquire();
        // A null argument is bound as SQL NULL rather than passed to bindString. Every placeholder
        // is bound on every call, so no value left from an earlier call can leak into this one.
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        try {
            // The change commits only if setTransactionSuccessful runs. If executeUpdateDelete
            // throws, the inner finally still calls endTransaction, which then rolls the
            // transaction back.
            databaseHolder.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                databaseHolder.setTransactionSuccessful();
            } finally {
                databaseHolder.endTransaction();
            }
        } finally {
            // Returning the statement here, outside the transaction's try, means a failure while
            // ending the transaction still releases it for the next caller.
            statementHolder.release(acquire);
        }
    }

    /**
     * Deletes every row with this uuid except the one whose id equals keepId. For example, uuid
     * "a" with rows of id 3, 7 and 9 and keepId 7 leaves only id 7. If no row with that uuid has
     * id keepId, all rows with that uuid are removed.
     */
    @Override
    public final void deleteDiaryById(String uuid, int keepId) {
        RoomDatabase databaseHolder = this.database;
        databaseHolder.assertNotMainThread();
        // This statement is compiled on each call instead of being taken from a shared holder. It
        // is owned by this method alone and must be closed in the finally below.
        SupportSQLiteStatement statement = databaseHolder.compileStatement("DELETE FROM Diary WHERE uuid = ? AND id != ?");
        try {
            statement.bindString(1, uuid);
            // The int keepId widens to long for bindLong. Binding both values before
            // beginTransaction keeps the transaction limited to the single delete.
            statement.bindLong(2, keepId);
            databaseHolder.beginTransaction();
            try {
                statement.executeUpdateDelete();
                databaseHolder.setTransactionSuccessful();
            } finally {
                databaseHolder.endTransaction();
            }
        } finally {
            // SupportSQLiteStatement is Closeable, so close declares IOException. That exception
            // is ignored here, so a close failure never replaces an exception thrown by the delete
            // or by endTransaction.
            try {
                statement.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns the total row count regardless of status. The lowercase table name still refers to
     * Diary because SQLite table names are case-insensitive.
     */
    @Override
    public final int getDiaryCount() {
        // The query has no placeholders, so the argument count is 0 and nothing is bound before
        // running it.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM diary", 0);
        RoomDatabase databaseHolder = this.database;
        databaseHolder.assertNotMainThread();
        // Passing false returns the cursor as Room produced it rather than a copy, and null means
        // the query cannot be cancelled through a signal.
        Cursor cursorQueryCopyingWindow = DBUtil.query(databaseHolder, statement, false, null);
        try {
            // COUNT(*) yields exactly one row even on an empty table, where it reads 0. With 12
            // rows stored, getInt(0) returns 12. The 0 fallback applies only if moveToFirst finds
            // no row.
            return cursorQueryCopyingWindow.moveToFirst() ? cursorQueryCopyingWindow.getInt(0) : 0;
        } finally {
            // The cursor is closed before the pooled query is released, since release makes the
            // query object available for another acquire to reuse.
            cursorQueryCopyingWindow.close();
            statement.release();
        }
    }

    /**
     * Runs a caller-built query and maps each row through readDiary, so the query may select any
     * subset of Diary columns and absent ones become null or zero. The query is not released here;
     * whoever built it keeps ownership of it.
     */
    @Override
    public final ArrayList queryDiaries(SupportSQLiteQuery query) {
        RoomDatabase databaseHolder = this.database;
        databaseHolder.assertNotMainThread();
        Cursor cursorQueryCopyingWindow = DBUtil.query(databaseHolder, query, false, null);
        try {
            // getCount gives the number of result rows, so the list is sized once and does not
            // grow while the loop fills it. An empty result returns an empty list, never null.
            ArrayList diaries = new ArrayList(cursorQueryCopyingWindow.getCount());
            while (cursorQueryCopyingWindow.moveToNext()) {
                diaries.add(readDiary(cursorQueryCopyingWindow));
            }
            return diaries;
        } finally {
            cursorQueryCopyingWindow.close();
        }
    }

    // Summary rows: content is truncated and rich content is replaced by a marker.
    @Override
    public final ArrayList getAllSummaries() {
        // The order of this column list fixes the positions 0 to 29 read below. placeIds sits at
        // 18, ahead of picNames, and favoriteUpdateTime at 26 comes before commentsJson. Any
        // change to this list must move the matching getter index, or values will land in the
        // wrong fields without any error.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT \n    id,\n    uuid,\n    title,\n    substr(smallContent, 1, 30000) AS smallContent,\n    CASE WHEN draftContent = '' THEN '' ELSE '__LOCKTIME_DRAFT_PRESENT__' END AS draftContent,\n    '__LOCKTIME_CONTENT_NOT_LOADED__' AS richContent,\n    createTime,\n    lastUpdateTime,\n    showTime,\n    globalTextSize,\n    globalTextColor,\n    globalLineSpaceScale,\n    globalTextSpaceScale,\n    globalAlignGravity,\n    labIds,\n    weatherIds,\n    moodIds,\n    noteBookIds,\n    placeIds,\n    picNames,\n    bgId,\n    textNum,\n    status,\n    pinTime,\n    metaUpdateTime,\n    favoriteTime,\n    favoriteUpdateTime,\n    commentsJson,\n    commentUpdateTime,\n    commentsRef\n FROM Diary ORDER BY showTime DESC", 0);
        RoomDatabase databaseHolder = this.database;
        databaseHolder.assertNotMainThread();
        Cursor cursorQueryCopyingWindow = DBUtil.query(databaseHolder, statement, false, null);
        try {
            // Sized from the row count, so an empty table gives an empty, non-null list.
            ArrayList diaries = new ArrayList(cursorQueryCopyingWindow.getCount());
            while (cursorQueryCopyingWindow.moveToNext()) {
                // commentsRef starts out null and is overwritten only when position 29 holds a
                // value. The other nullable text columns reach the same result with inline
                // ternaries.
                String commentsRef = null;
                Integer id = cursorQueryCopyingWindow.isNull(0) ? null : Integer.valueOf(cursorQueryCopyingWindow.getInt(0));
                String uuid = cursorQueryCopyingWindow.isNull(1) ? null : cursorQueryCopyingWindow.getString(1);
                String title = cursorQueryCopyingWindow.isNull(2) ? null : cursorQueryCopyingWindow.getString(2);
                String smallContent = cursorQueryCopyingWindow.isNull(3) ? null : cursorQueryCopyingWindow.getString(3);
                String draftContent = cursorQueryCopyingWindow.isNull(4) ? null : cursorQueryCopyingWindow.getString(4);
                // richContent is a constant literal in the SQL, so position 5 is never NULL, and
                // every summary carries the not-loaded marker in place of the real content.
                String richContent = cursorQueryCopyingWindow.isNull(5) ? null : cursorQueryCopyingWindow.getString(5);
                // Numeric positions are read without an isNull test, so a NULL stored there comes
                // back through the cursor's numeric getter instead of as a chosen default.
                long createTime = cursorQueryCopyingWindow.getLong(6);
                long lastUpdateTime = cursorQueryCopyingWindow.getLong(7);
                long showTime = cursorQueryCopyingWindow.getLong(8);
                int globalTextSize = cursorQueryCopyingWindow.getInt(9);
                String globalTextColor = cursorQueryCopyingWindow.isNull(10) ? null : cursorQueryCopyingWindow.getString(10);
                float globalLineSpaceScale = cursorQueryCopyingWindow.getFloat(11);
                float globalTextSpaceScale = cursorQueryCopyingWindow.getFloat(12);
                int globalAlignGravity = cursorQueryCopyingWindow.getInt(13);
                String labIds = cursorQueryCopyingWindow.isNull(14) ? null : cursorQueryCopyingWindow.getString(14);
                String weatherIds = cursorQueryCopyingWindow.isNull(15) ? null : cursorQueryCopyingWindow.getString(15);
                String moodIds = cursorQueryCopyingWindow.isNull(16) ? null : cursorQueryCopyingWindow.getString(16);
                String noteBookIds = cursorQueryCopyingWindow.isNull(17) ? null : cursorQueryCopyingWindow.getString(17);
                String placeIds = cursorQueryCopyingWindow.isNull(18) ? null : cursorQueryCopyingWindow.getString(18);
                String picNames = cursorQueryCopyingWindow.isNull(19) ? null : cursorQueryCopyingWindow.getString(19);
                String bgId = cursorQueryCopyingWindow.isNull(20) ? null : cursorQueryCopyingWindow.getString(20);
                int textNum = cursorQueryCopyingWindow.getInt(21);
                int status = cursorQueryCopyingWindow.getInt(22);
                long pinTime = cursorQueryCopyingWindow.getLong(23);
                long metaUpdateTime = cursorQueryCopyingWindow.getLong(24);
                long favoriteTime = cursorQueryCopyingWindow.getLong(25);
                long favoriteUpdateTime = cursorQueryCopyingWindow.getLong(26);
                String commentsJson = cursorQueryCopyingWindow.isNull(27) ? null : cursorQueryCopyingWindow.getString(27);
                long commentUpdateTime = cursorQueryCopyingWindow.getLong(28);
                if (!cursorQueryCopyingWindow.isNull(29)) {
                    commentsRef = cursorQueryCopyingWindow.getString(29);
                }
                // The constructor takes picNames, bgId and the counters before commentsJson,
                // commentsRef and placeIds, so values are passed by name rather than in cursor
                // order.
                diaries.add(new Diary(id, uuid, title, smallContent, draftContent, richContent, createTime, lastUpdateTime, showTime, globalTextSize, globalTextColor, globalLineSpaceScale, globalTextSpaceScale, globalAlignGravity, labIds, weatherIds, moodIds, noteBookIds, picNames, bgId, textNum, status, pinTime, metaUpdateTime, favoriteTime, commentsJson, commentsRef, placeIds, favoriteUpdateTime, commentUpdateTime));
            }
            return diaries;
        } finally {
            cursorQueryCopyingWindow.close();
            // Closing the cursor first and then releasing the query back to the pool mirrors the
            // order of acquisition in reverse.
            statement.release();
        }
    }

    /**
     * Uses the same projection and positional decoding as getAllSummaries, but keeps only rows
     * whose status is 1, newest showTime first. Rows with equal showTime have no secondary sort
     * key, so their relative order is not defined.
     */
    @Override
    public final ArrayList getActiveSummariesDesc() {
        // In SQLite, == is an alternative spelling of =, so this filter matches the = 1 filter in
        // getOldestActiveSummaries.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT \n    id,\n    uuid,\n    title,\n    substr(smallContent, 1, 30000) AS smallContent,\n    CASE WHEN draftContent = '' THEN '' ELSE '__LOCKTIME_DRAFT_PRESENT__' END AS draftContent,\n    '__LOCKTIME_CONTENT_NOT_LOADED__' AS richContent,\n    createTime,\n    lastUpdateTime,\n    showTime,\n    globalTextSize,\n    globalTextColor,\n    globalLineSpaceScale,\n    globalTextSpaceScale,\n    globalAlignGravity,\n    labIds,\n    weatherIds,\n    moodIds,\n    noteBookIds,\n    placeIds,\n    picNames,\n    bgId,\n    textNum,\n    status,\n    pinTime,\n    metaUpdateTime,\n    favoriteTime,\n    favoriteUpdateTime,\n    commentsJson,\n    commentUpdateTime,\n    commentsRef\n FROM Diary WHERE status == 1 ORDER BY showTime DESC", 0);
        RoomDatabase databaseHolder = this.database;
        databaseHolder.assertNotMainThread();
        Cursor cursorQueryCopyingWindow = DBUtil.query(databaseHolder, statement, false, null);
        try {
            // An empty list, not null, is returned when no row has status 1.
            ArrayList diaries = new ArrayList(cursorQueryCopyingWindow.getCount());
            while (cursorQueryCopyingWindow.moveToNext()) {
                String commentsRef = null;
                Integer id = cursorQueryCopyingWindow.isNull(0) ? null : Integer.valueOf(cursorQueryCopyingWindow.getInt(0));
                String uuid = cursorQueryCopyingWindow.isNull(1) ? null : cursorQueryCopyingWindow.getString(1);
                String title = cursorQueryCopyingWindow.isNull(2) ? null : cursorQueryCopyingWindow.getString(2);
                String smallContent = cursorQueryCopyingWindow.isNull(3) ? null : cursorQueryCopyingWindow.getString(3);
                String draftContent = cursorQueryCopyingWindow.isNull(4) ? null : cursorQueryCopyingWindow.getString(4);
                String richContent = cursorQueryCopyingWindow.isNull(5) ? null : cursorQueryCopyingWindow.getString(5);
                long createTime = cursorQueryCopyingWindow.getLong(6);
                long lastUpdateTime = cursorQueryCopyingWindow.getLong(7);
                long showTime = cursorQueryCopyingWindow.getLong(8);
                int globalTextSize = cursorQueryCopyingWindow.getInt(9);
                String globalTextColor = cursorQueryCopyingWindow.isNull(10) ? null : cursorQueryCopyingWindow.getString(10);
                float globalLineSpaceScale = cursorQueryCopyingWindow.getFloat(11);
                float globalTextSpaceScale = cursorQueryCopyingWindow.getFloat(12);
                int globalAlignGravity = cursorQueryCopyingWindow.getInt(13);
                String labIds = cursorQueryCopyingWindow.isNull(14) ? null : cursorQueryCopyingWindow.getString(14);
                String weatherIds = cursorQueryCopyingWindow.isNull(15) ? null : cursorQueryCopyingWindow.getString(15);
                String moodIds = cursorQueryCopyingWindow.isNull(16) ? null : cursorQueryCopyingWindow.getString(16);
                String noteBookIds = cursorQueryCopyingWindow.isNull(17) ? null : cursorQueryCopyingWindow.getString(17);
                String placeIds = cursorQueryCopyingWindow.isNull(18) ? null : cursorQueryCopyingWindow.getString(18);
                String picNames = cursorQueryCopyingWindow.isNull(19) ? null : cursorQueryCopyingWindow.getString(19);
                String bgId = cursorQueryCopyingWindow.isNull(20) ? null : cursorQueryCopyingWindow.getString(20);
                int textNum = cursorQueryCopyingWindow.getInt(21);
                int status = cursorQueryCopyingWindow.getInt(22);
                long pinTime = cursorQueryCopyingWindow.getLong(23);
                long metaUpdateTime = cursorQueryCopyingWindow.getLong(24);
                long favoriteTime = cursorQueryCopyingWindow.getLong(25);
                long favoriteUpdateTime = cursorQueryCopyingWindow.getLong(26);
                String commentsJson = cursorQueryCopyingWindow.isNull(27) ? null : cursorQueryCopyingWindow.getString(27);
                long commentUpdateTime = cursorQueryCopyingWindow.getLong(28);
                if (!cursorQueryCopyingWindow.isNull(29)) {
                    commentsRef = cursorQueryCopyingWindow.getString(29);
                }
                // placeIds was read from position 18 but is passed near the end here, in the
                // constructor's order.
                diaries.add(new Diary(id, uuid, title, smallContent, draftContent, richContent, createTime, lastUpdateTime, showTime, globalTextSize, globalTextColor, globalLineSpaceScale, globalTextSpaceScale, globalAlignGravity, labIds, weatherIds, moodIds, noteBookIds, picNames, bgId, textNum, status, pinTime, metaUpdateTime, favoriteTime, commentsJson, commentsRef, placeIds, favoriteUpdateTime, commentUpdateTime));
            }
            return diaries;
        } finally {
            cursorQueryCopyingWindow.close();
            statement.release();
        }
    }

    /**
     * Mirrors getActiveSummariesDesc with ascending showTime, so status-1 rows with showTimes 30,
     * 10 and 20 come back in the order 10, 20, 30. Ties in showTime again have no defined order.
     */
    @Override
    public final ArrayList getActiveSummariesAsc() {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT \n    id,\n    uuid,\n    title,\n    substr(smallContent, 1, 30000) AS smallContent,\n    CASE WHEN draftContent = '' THEN '' ELSE '__LOCKTIME_DRAFT_PRESENT__' END AS draftContent,\n    '__LOCKTIME_CONTENT_NOT_LOADED__' AS richContent,\n    createTime,\n    lastUpdateTime,\n    showTime,\n    globalTextSize,\n    globalTextColor,\n    globalLineSpaceScale,\n    globalTextSpaceScale,\n    globalAlignGravity,\n    labIds,\n    weatherIds,\n    moodIds,\n    noteBookIds,\n    placeIds,\n    picNames,\n    bgId,\n    textNum,\n    status,\n    pinTime,\n    metaUpdateTime,\n    favoriteTime,\n    favoriteUpdateTime,\n    commentsJson,\n    commentUpdateTime,\n    commentsRef\n FROM Diary WHERE status == 1 ORDER BY showTime ASC", 0);
        RoomDatabase databaseHolder = this.database;
        databaseHolder.assertNotMainThread();
        Cursor cursorQueryCopyingWindow = DBUtil.query(databaseHolder, statement, false, null);
        try {
            // The loop body repeats the positional mapping of the other summary readers. All of
            // them depend on the identical column list in their SQL strings.
            ArrayList diaries = new ArrayList(cursorQueryCopyingWindow.getCount());
            while (cursorQueryCopyingWindow.moveToNext()) {
                String commentsRef = null;
                Integer id = cursorQueryCopyingWindow.isNull(0) ? null : Integer.valueOf(cursorQueryCopyingWindow.getInt(0));
                String uuid = cursorQueryCopyingWindow.isNull(1) ? null : cursorQueryCopyingWindow.getString(1);
                String title = cursorQueryCopyingWindow.isNull(2) ? null : cursorQueryCopyingWindow.getString(2);
                String smallContent = cursorQueryCopyingWindow.isNull(3) ? null : cursorQueryCopyingWindow.getString(3);
                String draftContent = cursorQueryCopyingWindow.isNull(4) ? null : cursorQueryCopyingWindow.getString(4);
                String richContent = cursorQueryCopyingWindow.isNull(5) ? null : cursorQueryCopyingWindow.getString(5);
                long createTime = cursorQueryCopyingWindow.getLong(6);
                long lastUpdateTime = cursorQueryCopyingWindow.getLong(7);
                long showTime = cursorQueryCopyingWindow.getLong(8);
                int globalTextSize = cursorQueryCopyingWindow.getInt(9);
                String globalTextColor = cursorQueryCopyingWindow.isNull(10) ? null : cursorQueryCopyingWindow.getString(10);
                float globalLineSpaceScale = cursorQueryCopyingWindow.getFloat(11);
                float globalTextSpaceScale = cursorQueryCopyingWindow.getFloat(12);
                int globalAlignGravity = cursorQueryCopyingWindow.getInt(13);
                String labIds = cursorQueryCopyingWindow.isNull(14) ? null : cursorQueryCopyingWindow.getString(14);
                String weatherIds = cursorQueryCopyingWindow.isNull(15) ? null : cursorQueryCopyingWindow.getString(15);
                String moodIds = cursorQueryCopyingWindow.isNull(16) ? null : cursorQueryCopyingWindow.getString(16);
                String noteBookIds = cursorQueryCopyingWindow.isNull(17) ? null : cursorQueryCopyingWindow.getString(17);
                String placeIds = cursorQueryCopyingWindow.isNull(18) ? null : cursorQueryCopyingWindow.getString(18);
                String picNames = cursorQueryCopyingWindow.isNull(19) ? null : cursorQueryCopyingWindow.getString(19);
                String bgId = cursorQueryCopyingWindow.isNull(20) ? null : cursorQueryCopyingWindow.getString(20);
                int textNum = cursorQueryCopyingWindow.getInt(21);
                int status = cursorQueryCopyingWindow.getInt(22);
                long pinTime = cursorQueryCopyingWindow.getLong(23);
                long metaUpdateTime = cursorQueryCopyingWindow.getLong(24);
                long favoriteTime = cursorQueryCopyingWindow.getLong(25);
                long favoriteUpdateTime = cursorQueryCopyingWindow.getLong(26);
                String commentsJson = cursorQueryCopyingWindow.isNull(27) ? null : cursorQueryCopyingWindow.getString(27);
                long commentUpdateTime = cursorQueryCopyingWindow.getLong(28);
                if (!cursorQueryCopyingWindow.isNull(29)) {
                    commentsRef = cursorQueryCopyingWindow.getString(29);
                }
                diaries.add(new Diary(id, uuid, title, smallContent, draftContent, richContent, createTime, lastUpdateTime, showTime, globalTextSize, globalTextColor, globalLineSpaceScale, globalTextSpaceScale, globalAlignGravity, labIds, weatherIds, moodIds, noteBookIds, picNames, bgId, textNum, status, pinTime, metaUpdateTime, favoriteTime, commentsJson, commentsRef, placeIds, favoriteUpdateTime, commentUpdateTime));
            }
            return diaries;
        } finally {
            cursorQueryCopyingWindow.close();
            statement.release();
        }
    }

    /**
     * Returns LiveData over the same status-1, newest-first summary query as
     * getActiveSummariesDesc, but decodes rows by name through readDiary rather than by position.
     * There is no main-thread check here because nothing runs on the caller's thread: Room invokes
     * the callable on its query executor while the LiveData has active observers.
     */
    @Override
    public final LiveData observeActiveSummaries() {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT \n    id,\n    uuid,\n    title,\n    substr(smallContent, 1, 30000) AS smallContent,\n    CASE WHEN draftContent = '' THEN '' ELSE '__LOCKTIME_DRAFT_PRESENT__' END AS draftContent,\n    '__LOCKTIME_CONTENT_NOT_LOADED__' AS richContent,\n    createTime,\n    lastUpdateTime,\n    showTime,\n    globalTextSize,\n    globalTextColor,\n    globalLineSpaceScale,\n    globalTextSpaceScale,\n    globalAlignGravity,\n    labIds,\n    weatherIds,\n    moodIds,\n    noteBookIds,\n    placeIds,\n    picNames,\n    bgId,\n    textNum,\n    status,\n    pinTime,\n    metaUpdateTime,\n    favoriteTime,\n    favoriteUpdateTime,\n    commentsJson,\n    commentUpdateTime,\n    commentsRef\n FROM Diary WHERE status == 1 ORDER BY showTime DESC", 0);
        RoomDatabase databaseHolder = this.database;
        // Only changes to the Diary table trigger a rerun. Writes to other tables leave the
        // current value in place.
        String[] tableNames = {"Diary"};
        // The query runs on each refresh, and its statement goes back to the pool once the
        // LiveData is collected.
        Callable<List<Diary>> callable = new Callable<List<Diary>>() {
            @Override
            public List<Diary> call() {
                // Reuses the same captured statement on every rerun. It has no placeholders, so
                // nothing needs rebinding between runs.
                Cursor cursor = DBUtil.query(database, statement, false, null);
                try {
                    ArrayList<Diary> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // readDiary looks up columns by name, so it places placeIds and the other
                        // reordered columns correctly without relying on their positions.
                        list.add(readDiary(cursor));
                    }
                    return list;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                statement.release();
            }
        };
        // Passing false means Room does not wrap each run of the callable in a transaction.
        return databaseHolder.getInvalidationTracker().createLiveData(tableNames, false, callable);
    }

    /**
     * Returns summary rows whose status equals 2. The query has no ORDER BY, so rows come back in
     * whatever order SQLite produces, not sorted by showTime.
     */
    @Override
    public final ArrayList<Diary> getSummariesWithStatusTwo() {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT \n    id,\n    uuid,\n    title,\n    substr(smallContent, 1, 30000) AS smallContent,\n    CASE WHEN draftContent = '' THEN '' ELSE '__LOCKTIME_DRAFT_PRESENT__' END AS draftContent,\n    '__LOCKTIME_CONTENT_NOT_LOADED__' AS richContent,\n    createTime,\n    lastUpdateTime,\n    showTime,\n    globalTextSize,\n    globalTextColor,\n    globalLineSpaceScale,\n    globalTextSpaceScale,\n    globalAlignGravity,\n    labIds,\n    weatherIds,\n    moodIds,\n    noteBookIds,\n    placeIds,\n    picNames,\n    bgId,\n    textNum,\n    status,\n    pinTime,\n    metaUpdateTime,\n    favoriteTime,\n    favoriteUpdateTime,\n    commentsJson,\n    commentUpdateTime,\n    commentsRef\n FROM Diary WHERE status = ?", 1);
        // The value 2 fills the single placeholder rather than being written into the SQL text.
        // This matches the argument count of 1 given to acquire.
        statement.bindLong(1, 2);
        RoomDatabase databaseHolder = this.database;
        databaseHolder.assertNotMainThread();
        Cursor cursorQueryCopyingWindow = DBUtil.query(databaseHolder, statement, false, null);
        try {
            // The positional reads below assume the same 30-column order as the other summary
            // queries.
            ArrayList diaries = new ArrayList(cursorQueryCopyingWindow.getCount());
            while (cursorQueryCopyingWindow.moveToNext()) {
                String commentsRef = null;
                Integer id = cursorQueryCopyingWindow.isNull(0) ? null : Integer.valueOf(cursorQueryCopyingWindow.getInt(0));
                String uuid = cursorQueryCopyingWindow.isNull(1) ? null : cursorQueryCopyingWindow.getString(1);
                String title = cursorQueryCopyingWindow.isNull(2) ? null : cursorQueryCopyingWindow.getString(2);
                String smallContent = cursorQueryCopyingWindow.isNull(3) ? null : cursorQueryCopyingWindow.getString(3);
                String draftContent = cursorQueryCopyingWindow.isNull(4) ? null : cursorQueryCopyingWindow.getString(4);
                String richContent = cursorQueryCopyingWindow.isNull(5) ? null : cursorQueryCopyingWindow.getString(5);
                long createTime = cursorQueryCopyingWindow.getLong(6);
                long lastUpdateTime = cursorQueryCopyingWindow.getLong(7);
                long showTime = cursorQueryCopyingWindow.getLong(8);
                int globalTextSize = cursorQueryCopyingWindow.getInt(9);
                String globalTextColor = cursorQueryCopyingWindow.isNull(10) ? null : cursorQueryCopyingWindow.getString(10);
                float globalLineSpaceScale = cursorQueryCopyingWindow.getFloat(11);
                float globalTextSpaceScale = cursorQueryCopyingWindow.getFloat(12);
                int globalAlignGravity = cursorQueryCopyingWindow.getInt(13);
                String labIds = cursorQueryCopyingWindow.isNull(14) ? null : cursorQueryCopyingWindow.getString(14);
                String weatherIds = cursorQueryCopyingWindow.isNull(15) ? null : cursorQueryCopyingWindow.getString(15);
                String moodIds = cursorQueryCopyingWindow.isNull(16) ? null : cursorQueryCopyingWindow.getString(16);
                String noteBookIds = cursorQueryCopyingWindow.isNull(17) ? null : cursorQueryCopyingWindow.getString(17);
                String placeIds = cursorQueryCopyingWindow.isNull(18) ? null : cursorQueryCopyingWindow.getString(18);
                String picNames = cursorQueryCopyingWindow.isNull(19) ? null : cursorQueryCopyingWindow.getString(19);
                String bgId = cursorQueryCopyingWindow.isNull(20) ? null : cursorQueryCopyingWindow.getString(20);
                int textNum = cursorQueryCopyingWindow.getInt(21);
                int status = cursorQueryCopyingWindow.getInt(22);
                long pinTime = cursorQueryCopyingWindow.getLong(23);
                long metaUpdateTime = cursorQueryCopyingWindow.getLong(24);
                long favoriteTime = cursorQueryCopyingWindow.getLong(25);
                long favoriteUpdateTime = cursorQueryCopyingWindow.getLong(26);
                String commentsJson = cursorQueryCopyingWindow.isNull(27) ? null : cursorQueryCopyingWindow.getString(27);
                long commentUpdateTime = cursorQueryCopyingWindow.getLong(28);
                if (!cursorQueryCopyingWindow.isNull(29)) {
                    commentsRef = cursorQueryCopyingWindow.getString(29);
                }
                diaries.add(new Diary(id, uuid, title, smallContent, draftContent, richContent, createTime, lastUpdateTime, showTime, globalTextSize, globalTextColor, globalLineSpaceScale, globalTextSpaceScale, globalAlignGravity, labIds, weatherIds, moodIds, noteBookIds, picNames, bgId, textNum, status, pinTime, metaUpdateTime, favoriteTime, commentsJson, commentsRef, placeIds, favoriteUpdateTime, commentUpdateTime));
            }
            return diaries;
        } finally {
            cursorQueryCopyingWindow.close();
            statement.release();
        }
    }

    /**
     * Loads the full row for this id, content included, or returns null when no row matches.
     * Columns are found by name with getColumnIndexOrThrow, which throws IllegalArgumentException
     * before any row is read if the table lacks one of them.
     */
    @Override
    public final Diary queryDiaryIsExit(int id) {
        Diary diary;
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Diary WHERE id = ?", 1);
        // The int id widens to long for bindLong. The statement has exactly one placeholder,
        // matching the argument count given to acquire.
        statement.bindLong(1, id);
        RoomDatabase databaseHolder = this.database;
        databaseHolder.assertNotMainThread();
        Cursor cursorQueryCopyingWindow = DBUtil.query(databaseHolder, statement, false, null);
        try {
            int columnIndexOfId = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "id");
            int columnIndexOfUuid = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "uuid");
            int columnIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "title");
            int columnIndexOfSmallContent = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "smallContent");
            int columnIndexOfDraftContent = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "draftContent");
            int columnIndexOfRichContent = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "richContent");
            int columnIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "createTime");
            int columnIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "lastUpdateTime");
            int columnIndexOfShowTime = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "showTime");
            int columnIndexOfGlobalTextSize = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "globalTextSize");
            int columnIndexOfGlobalTextColor = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "globalTextColor");
            int columnIndexOfGlobalLineSpaceScale = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "globalLineSpaceScale");
            int columnIndexOfGlobalTextSpaceScale = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "globalTextSpaceScale");
            int columnIndexOfGlobalAlignGravity = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "globalAlignGravity");
            int columnIndexOfLabIds = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "labIds");
            int columnIndexOfWeatherIds = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "weatherIds");
            int columnIndexOfMoodIds = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "moodIds");
            int columnIndexOfNoteBookIds = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "noteBookIds");
            int columnIndexOfPicNames = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "picNames");
            int columnIndexOfBgId = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "bgId");
            int columnIndexOfTextNum = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "textNum");
            int columnIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "status");
            int columnIndexOfPinTime = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "pinTime");
            int columnIndexOfMetaUpdateTime = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "metaUpdateTime");
            int columnIndexOfFavoriteTime = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "favoriteTime");
            int columnIndexOfCommentsJson = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "commentsJson");
            int columnIndexOfCommentsRef = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "commentsRef");
            int columnIndexOfPlaceIds = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "placeIds");
            int columnIndexOfFavoriteUpdateTime = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "favoriteUpdateTime");
            int columnIndexOfCommentUpdateTime = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "commentUpdateTime");
            // Only the first row is read. Any later rows that share the id would be ignored.
            if (cursorQueryCopyingWindow.moveToFirst()) {
                diary = new Diary(cursorQueryCopyingWindow.isNull(columnIndexOfId) ? null : Integer.valueOf(cursorQueryCopyingWindow.getInt(columnIndexOfId)), cursorQueryCopyingWindow.isNull(columnIndexOfUuid) ? null : cursorQueryCopyingWindow.getString(columnIndexOfUuid), cursorQueryCopyingWindow.isNull(columnIndexOfTitle) ? null : cursorQueryCopyingWindow.getString(columnIndexOfTitle), cursorQueryCopyingWindow.isNull(columnIndexOfSmallContent) ? null : cursorQueryCopyingWindow.getString(columnIndexOfSmallContent), cursorQueryCopyingWindow.isNull(columnIndexOfDraftContent) ? null : cursorQueryCopyingWindow.getString(columnIndexOfDraftContent), cursorQueryCopyingWindow.isNull(columnIndexOfRichContent) ? null : cursorQueryCopyingWindow.getString(columnIndexOfRichContent), cursorQueryCopyingWindow.getLong(columnIndexOfCreateTime), cursorQueryCopyingWindow.getLong(columnIndexOfLastUpdateTime), cursorQueryCopyingWindow.getLong(columnIndexOfShowTime), cursorQueryCopyingWindow.getInt(columnIndexOfGlobalTextSize), cursorQueryCopyingWindow.isNull(columnIndexOfGlobalTextColor) ? null : cursorQueryCopyingWindow.getString(columnIndexOfGlobalTextColor), cursorQueryCopyingWindow.getFloat(columnIndexOfGlobalLineSpaceScale), cursorQueryCopyingWindow.getFloat(columnIndexOfGlobalTextSpaceScale), cursorQueryCopyingWindow.getInt(columnIndexOfGlobalAlignGravity), cursorQueryCopyingWindow.isNull(columnIndexOfLabIds) ? null : cursorQueryCopyingWindow.getString(columnIndexOfLabIds), cursorQueryCopyingWindow.isNull(columnIndexOfWeatherIds) ? null : cursorQueryCopyingWindow.getString(columnIndexOfWeatherIds), cursorQueryCopyingWindow.isNull(columnIndexOfMoodIds) ? null : cursorQueryCopyingWindow.getString(columnIndexOfMoodIds), cursorQueryCopyingWindow.isNull(columnIndexOfNoteBookIds) ? null : cursorQueryCopyingWindow.getString(columnIndexOfNoteBookIds), cursorQueryCopyingWindow.isNull(columnIndexOfPicNames) ? null : cursorQueryCopyingWindow.getString(columnIndexOfPicNames), cursorQueryCopyingWindow.isNull(columnIndexOfBgId) ? null : cursorQueryCopyingWindow.getString(columnIndexOfBgId), cursorQueryCopyingWindow.getInt(columnIndexOfTextNum), cursorQueryCopyingWindow.getInt(columnIndexOfStatus), cursorQueryCopyingWindow.getLong(columnIndexOfPinTime), cursorQueryCopyingWindow.getLong(columnIndexOfMetaUpdateTime), cursorQueryCopyingWindow.getLong(columnIndexOfFavoriteTime), cursorQueryCopyingWindow.isNull(columnIndexOfCommentsJson) ? null : cursorQueryCopyingWindow.getString(columnIndexOfCommentsJson), cursorQueryCopyingWindow.isNull(columnIndexOfCommentsRef) ? null : cursorQueryCopyingWindow.getString(columnIndexOfCommentsRef), cursorQueryCopyingWindow.isNull(columnIndexOfPlaceIds) ? null : cursorQueryCopyingWindow.getString(columnIndexOfPlaceIds), cursorQueryCopyingWindow.getLong(columnIndexOfFavoriteUpdateTime), cursorQueryCopyingWindow.getLong(columnIndexOfCommentUpdateTime));
            } else {
                // No matching row leaves diary null, and that null is the method's result.
                diary = null;
            }
            return diary;
        } finally {
            cursorQueryCopyingWindow.close();
            // Runs on every path, including the null result and an exception from a missing
            // column.
            statement.release();
        }
    }

    /**
     * Returns full rows with status 1 whose showTime lies in the closed range from startTime to
     * endTime, oldest first. Both ends are inclusive: with start 100 and end 200, showTimes 100,
     * 150 and 200 match but 201 does not. If startTime is greater than endTime, no row can match
     * and the list is empty.
     */
    @Override
    public final ArrayList getActiveInRange(long startTime, long endTime) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Diary WHERE showTime >= ? AND showTime <= ? AND status == 1 ORDER BY showTime ASC", 2);
        // Placeholder 1 is the lower bound and placeholder 2 the upper bound. Swapping the
        // arguments yields an empty result rather than an error.
        statement.bindLong(1, startTime);
        statement.bindLong(2, endTime);
        RoomDatabase databaseHolder = this.database;
        databaseHolder.assertNotMainThread();
        Cursor cursorQueryCopyingWindow = DBUtil.query(databaseHolder, statement, false, null);
        try {
            // Column indexes are resolved once per query, not once per row. A missing column
            // throws here, before the list is built.
            int columnIndexOfId = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "id");
            int columnIndexOfUuid = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "uuid");
            int columnIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "title");
            int columnIndexOfSmallContent = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "smallContent");
            int columnIndexOfDraftContent = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "draftContent");
            int columnIndexOfRichContent = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "richContent");
            int columnIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "createTime");
            int columnIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "lastUpdateTime");
            int columnIndexOfShowTime = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "showTime");
            int columnIndexOfGlobalTextSize = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "globalTextSize");
            int columnIndexOfGlobalTextColor = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "globalTextColor");
            int columnIndexOfGlobalLineSpaceScale = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "globalLineSpaceScale");
            int columnIndexOfGlobalTextSpaceScale = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "globalTextSpaceScale");
            int columnIndexOfGlobalAlignGravity = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "globalAlignGravity");
            int columnIndexOfLabIds = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "labIds");
            int columnIndexOfWeatherIds = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "weatherIds");
            int columnIndexOfMoodIds = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "moodIds");
            int columnIndexOfNoteBookIds = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "noteBookIds");
            int columnIndexOfPicNames = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "picNames");
            int columnIndexOfBgId = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "bgId");
            int columnIndexOfTextNum = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "textNum");
            int columnIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "status");
            int columnIndexOfPinTime = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "pinTime");
            int columnIndexOfMetaUpdateTime = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "metaUpdateTime");
            int columnIndexOfFavoriteTime = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "favoriteTime");
            int columnIndexOfCommentsJson = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "commentsJson");
            int columnIndexOfCommentsRef = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "commentsRef");
            int columnIndexOfPlaceIds = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "placeIds");
            int columnIndexOfFavoriteUpdateTime = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "favoriteUpdateTime");
            int columnIndexOfCommentUpdateTime = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "commentUpdateTime");
            // Sized from the matching row count, so a range with no rows gives an empty list.
            ArrayList diaries = new ArrayList(cursorQueryCopyingWindow.getCount());
            while (cursorQueryCopyingWindow.moveToNext()) {
                // placeIds is read after commentsRef here, the order in which the constructor
                // takes them, and stays null when the stored value is NULL.
                String placeIds = null;
                Integer id = cursorQueryCopyingWindow.isNull(columnIndexOfId) ? null : Integer.valueOf(cursorQueryCopyingWindow.getInt(columnIndexOfId));
                String uuid = cursorQueryCopyingWindow.isNull(columnIndexOfUuid) ? null : cursorQueryCopyingWindow.getString(columnIndexOfUuid);
                String title = cursorQueryCopyingWindow.isNull(columnIndexOfTitle) ? null : cursorQueryCopyingWindow.getString(columnIndexOfTitle);
                String smallContent = cursorQueryCopyingWindow.isNull(columnIndexOfSmallContent) ? null : cursorQueryCopyingWindow.getString(columnIndexOfSmallContent);
                String draftContent = cursorQueryCopyingWindow.isNull(columnIndexOfDraftContent) ? null : cursorQueryCopyingWindow.getString(columnIndexOfDraftContent);
                String richContent = cursorQueryCopyingWindow.isNull(columnIndexOfRichContent) ? null : cursorQueryCopyingWindow.getString(columnIndexOfRichContent);
                long createTime = cursorQueryCopyingWindow.getLong(columnIndexOfCreateTime);
                long lastUpdateTime = cursorQueryCopyingWindow.getLong(columnIndexOfLastUpdateTime);
                long showTime = cursorQueryCopyingWindow.getLong(columnIndexOfShowTime);
                int globalTextSize = cursorQueryCopyingWindow.getInt(columnIndexOfGlobalTextSize);
                String globalTextColor = cursorQueryCopyingWindow.isNull(columnIndexOfGlobalTextColor) ? null : cursorQueryCopyingWindow.getString(columnIndexOfGlobalTextColor);
                float globalLineSpaceScale = cursorQueryCopyingWindow.getFloat(columnIndexOfGlobalLineSpaceScale);
                float globalTextSpaceScale = cursorQueryCopyingWindow.getFloat(columnIndexOfGlobalTextSpaceScale);
                int globalAlignGravity = cursorQueryCopyingWindow.getInt(columnIndexOfGlobalAlignGravity);
                String labIds = cursorQueryCopyingWindow.isNull(columnIndexOfLabIds) ? null : cursorQueryCopyingWindow.getString(columnIndexOfLabIds);
                String weatherIds = cursorQueryCopyingWindow.isNull(columnIndexOfWeatherIds) ? null : cursorQueryCopyingWindow.getString(columnIndexOfWeatherIds);
                String moodIds = cursorQueryCopyingWindow.isNull(columnIndexOfMoodIds) ? null : cursorQueryCopyingWindow.getString(columnIndexOfMoodIds);
                String noteBookIds = cursorQueryCopyingWindow.isNull(columnIndexOfNoteBookIds) ? null : cursorQueryCopyingWindow.getString(columnIndexOfNoteBookIds);
                String picNames = cursorQueryCopyingWindow.isNull(columnIndexOfPicNames) ? null : cursorQueryCopyingWindow.getString(columnIndexOfPicNames);
                String bgId = cursorQueryCopyingWindow.isNull(columnIndexOfBgId) ? null : cursorQueryCopyingWindow.getString(columnIndexOfBgId);
                int textNum = cursorQueryCopyingWindow.getInt(columnIndexOfTextNum);
                int status = cursorQueryCopyingWindow.getInt(columnIndexOfStatus);
                long pinTime = cursorQueryCopyingWindow.getLong(columnIndexOfPinTime);
                long metaUpdateTime = cursorQueryCopyingWindow.getLong(columnIndexOfMetaUpdateTime);
                long favoriteTime = cursorQueryCopyingWindow.getLong(columnIndexOfFavoriteTime);
                String commentsJson = cursorQueryCopyingWindow.isNull(columnIndexOfCommentsJson) ? null : cursorQueryCopyingWindow.getString(columnIndexOfCommentsJson);
                String commentsRef = cursorQueryCopyingWindow.isNull(columnIndexOfCommentsRef) ? null : cursorQueryCopyingWindow.getString(columnIndexOfCommentsRef);
                if (!cursorQueryCopyingWindow.isNull(columnIndexOfPlaceIds)) {
                    placeIds = cursorQueryCopyingWindow.getString(columnIndexOfPlaceIds);
                }
                // The two update times are read last because they are the constructor's final two
                // arguments.
                long favoriteUpdateTime = cursorQueryCopyingWindow.getLong(columnIndexOfFavoriteUpdateTime);
                long commentUpdateTime = cursorQueryCopyingWindow.getLong(columnIndexOfCommentUpdateTime);
                diaries.add(new Diary(id, uuid, title, smallContent, draftContent, richContent, createTime, lastUpdateTime, showTime, globalTextSize, globalTextColor, globalLineSpaceScale, globalTextSpaceScale, globalAlignGravity, labIds, weatherIds, moodIds, noteBookIds, picNames, bgId, textNum, status, pinTime, metaUpdateTime, favoriteTime, commentsJson, commentsRef, placeIds, favoriteUpdateTime, commentUpdateTime));
            }
            return diaries;
        } finally {
            cursorQueryCopyingWindow.close();
            statement.release();
        }
    }

    /**
     * Returns every full row whose uuid equals the argument, as a list, since nothing here limits
     * a uuid to one row. A null argument is bound as SQL NULL, and uuid = NULL is never true, so
     * that case returns an empty list.
     */
    @Override
    public final ArrayList getByUuid(String diaryUuid) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Diary WHERE uuid = ?", 1);
        // Branching on null matters because bindString is given only non-null strings here. The
        // null case goes to bindNull.
        if (diaryUuid == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, diaryUuid);
        }
        RoomDatabase databaseHolder = this.database;
        databaseHolder.assertNotMainThread();
        Cursor cursorQueryCopyingWindow = DBUtil.query(databaseHolder, statement, false, null);
        try {
            int columnIndexOfId = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "id");
            int columnIndexOfUuid = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "uuid");
            int columnIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "title");
            int columnIndexOfSmallContent = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "smallContent");
            int columnIndexOfDraftContent = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "draftContent");
            int columnIndexOfRichContent = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "richContent");
            int columnIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "createTime");
            int columnIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "lastUpdateTime");
            int columnIndexOfShowTime = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "showTime");
            int columnIndexOfGlobalTextSize = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "globalTextSize");
            int columnIndexOfGlobalTextColor = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "globalTextColor");
            int columnIndexOfGlobalLineSpaceScale = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "globalLineSpaceScale");
            int columnIndexOfGlobalTextSpaceScale = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "globalTextSpaceScale");
            int columnIndexOfGlobalAlignGravity = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "globalAlignGravity");
            int columnIndexOfLabIds = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "labIds");
            int columnIndexOfWeatherIds = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "weatherIds");
            int columnIndexOfMoodIds = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "moodIds");
            int columnIndexOfNoteBookIds = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "noteBookIds");
            int columnIndexOfPicNames = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "picNames");
            int columnIndexOfBgId = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "bgId");
            int columnIndexOfTextNum = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "textNum");
            int columnIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "status");
            int columnIndexOfPinTime = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "pinTime");
            int columnIndexOfMetaUpdateTime = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "metaUpdateTime");
            int columnIndexOfFavoriteTime = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "favoriteTime");
            int columnIndexOfCommentsJson = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "commentsJson");
            int columnIndexOfCommentsRef = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "commentsRef");
            int columnIndexOfPlaceIds = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "placeIds");
            int columnIndexOfFavoriteUpdateTime = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "favoriteUpdateTime");
            int columnIndexOfCommentUpdateTime = CursorUtil.getColumnIndexOrThrow(cursorQueryCopyingWindow, "commentUpdateTime");
            // One Diary is added per matching row. Duplicates of the same uuid each appear, in no
            // defined order.
            ArrayList diaries = new ArrayList(cursorQueryCopyingWindow.getCount());
            while (cursorQueryCopyingWindow.moveToNext()) {
                String placeIds = null;
                Integer id = cursorQueryCopyingWindow.isNull(columnIndexOfId) ? null : Integer.valueOf(cursorQueryCopyingWindow.getInt(columnIndexOfId));
                String uuid = cursorQueryCopyingWindow.isNull(columnIndexOfUuid) ? null : cursorQueryCopyingWindow.getString(columnIndexOfUuid);
                String title = cursorQueryCopyingWindow.isNull(columnIndexOfTitle) ? null : cursorQueryCopyingWindow.getString(columnIndexOfTitle);
                String smallContent = cursorQueryCopyingWindow.isNull(columnIndexOfSmallContent) ? null : cursorQueryCopyingWindow.getString(columnIndexOfSmallContent);
                String draftContent = cursorQueryCopyingWindow.isNull(columnIndexOfDraftContent) ? null : cursorQueryCopyingWindow.getString(columnIndexOfDraftContent);
                String richContent = cursorQueryCopyingWindow.isNull(columnIndexOfRichContent) ? null : cursorQueryCopyingWindow.getString(columnIndexOfRichContent);
                long createTime = cursorQueryCopyingWindow.getLong(columnIndexOfCreateTime);
                long lastUpdateTime = cursorQueryCopyingWindow.getLong(columnIndexOfLastUpdateTime);
                long showTime = cursorQueryCopyingWindow.getLong(columnIndexOfShowTime);
                int globalTextSize = cursorQueryCopyingWindow.getInt(columnIndexOfGlobalTextSize);
                String globalTextColor = cursorQueryCopyingWindow.isNull(columnIndexOfGlobalTextColor) ? null : cursorQueryCopyingWindow.getString(columnIndexOfGlobalTextColor);
                float globalLineSpaceScale = cursorQueryCopyingWindow.getFloat(columnIndexOfGlobalLineSpaceScale);
                float globalTextSpaceScale = cursorQueryCopyingWindow.getFloat(columnIndexOfGlobalTextSpaceScale);
                int globalAlignGravity = cursorQueryCopyingWindow.getInt(columnIndexOfGlobalAlignGravity);
                String labIds = cursorQueryCopyingWindow.isNull(columnIndexOfLabIds) ? null : cursorQueryCopyingWindow.getString(columnIndexOfLabIds);
                String weatherIds = cursorQueryCopyingWindow.isNull(columnIndexOfWeatherIds) ? null : cursorQueryCopyingWindow.getString(columnIndexOfWeatherIds);
                String moodIds = cursorQueryCopyingWindow.isNull(columnIndexOfMoodIds) ? null : cursorQueryCopyingWindow.getString(columnIndexOfMoodIds);
                String noteBookIds = cursorQueryCopyingWindow.isNull(columnIndexOfNoteBookIds) ? null : cursorQueryCopyingWindow.getString(columnIndexOfNoteBookIds);
                String picNames = cursorQueryCopyingWindow.isNull(columnIndexOfPicNames) ? null : cursorQueryCopyingWindow.getString(columnIndexOfPicNames);
                String bgId = cursorQueryCopyingWindow.isNull(columnIndexOfBgId) ? null : cursorQueryCopyingWindow.getString(columnIndexOfBgId);
                int textNum = cursorQueryCopyingWindow.getInt(columnIndexOfTextNum);
                int status = cursorQueryCopyingWindow.getInt(columnIndexOfStatus);
                long pinTime = cursorQueryCopyingWindow.getLong(columnIndexOfPinTime);
                long metaUpdateTime = cursorQueryCopyingWindow.getLong(columnIndexOfMetaUpdateTime);
                long favoriteTime = cursorQueryCopyingWindow.getLong(columnIndexOfFavoriteTime);
                String commentsJson = cursorQueryCopyingWindow.isNull(columnIndexOfCommentsJson) ? null : cursorQueryCopyingWindow.getString(columnIndexOfCommentsJson);
                String commentsRef = cursorQueryCopyingWindow.isNull(columnIndexOfCommentsRef) ? null : cursorQueryCopyingWindow.getString(columnIndexOfCommentsRef);
                // placeIds keeps its null default when the column is NULL, which is what the Diary
                // receives in that case.
                if (!cursorQueryCopyingWindow.isNull(columnIndexOfPlaceIds)) {
                    placeIds = cursorQueryCopyingWindow.getString(columnIndexOfPlaceIds);
                }
                long favoriteUpdateTime = cursorQueryCopyingWindow.getLong(columnIndexOfFavoriteUpdateTime);
                long commentUpdateTime = cursorQueryCopyingWindow.getLong(columnIndexOfCommentUpdateTime);
                diaries.add(new Diary(id, uuid, title, smallContent, draftContent, richContent, createTime, lastUpdateTime, showTime, globalTextSize, globalTextColor, globalLineSpaceScale, globalTextSpaceScale, globalAlignGravity, labIds, weatherIds, moodIds, noteBookIds, picNames, bgId, textNum, status, pinTime, metaUpdateTime, favoriteTime, commentsJson, commentsRef, placeIds, favoriteUpdateTime, commentUpdateTime));
            }
            return diaries;
        } finally {
            cursorQueryCopyingWindow.close();
            statement.release();
        }
    }

    /**
     * Returns the summary row for one id, or null when none matches. smallContent is trimmed and
     * draftContent and richContent come back as markers. queryDiaryIsExit reads the same id with
     * the full content.
     */
    @Override
    public final Diary getSummaryById(int diaryId) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT \n    id,\n    uuid,\n    title,\n    substr(smallContent, 1, 30000) AS smallContent,\n    CASE WHEN draftContent = '' THEN '' ELSE '__LOCKTIME_DRAFT_PRESENT__' END AS draftContent,\n    '__LOCKTIME_CONTENT_NOT_LOADED__' AS richContent,\n    createTime,\n    lastUpdateTime,\n    showTime,\n    globalTextSize,\n    globalTextColor,\n    globalLineSpaceScale,\n    globalTextSpaceScale,\n    globalAlignGravity,\n    labIds,\n    weatherIds,\n    moodIds,\n    noteBookIds,\n    placeIds,\n    picNames,\n    bgId,\n    textNum,\n    status,\n    pinTime,\n    metaUpdateTime,\n    favoriteTime,\n    favoriteUpdateTime,\n    commentsJson,\n    commentUpdateTime,\n    commentsRef\n FROM Diary WHERE id = ?", 1);
        // The int id widens to long to fill the single placeholder.
        statement.bindLong(1, diaryId);
        RoomDatabase databaseHolder = this.database;
        databaseHolder.assertNotMainThread();
        Cursor cursorQueryCopyingWindow = DBUtil.query(databaseHolder, statement, false, null);
        try {
            // Stays null unless moveToFirst finds a row. Only that first row is decoded.
            Diary diary = null;
            if (cursorQueryCopyingWindow.moveToFirst()) {
                Integer id = cursorQueryCopyingWindow.isNull(0) ? null : Integer.valueOf(cursorQueryCopyingWindow.getInt(0));
                String uuid = cursorQueryCopyingWindow.isNull(1) ? null : cursorQueryCopyingWindow.getString(1);
                String title = cursorQueryCopyingWindow.isNull(2) ? null : cursorQueryCopyingWindow.getString(2);
                String smallContent = cursorQueryCopyingWindow.isNull(3) ? null : cursorQueryCopyingWindow.getString(3);
                String draftContent = cursorQueryCopyingWindow.isNull(4) ? null : cursorQueryCopyingWindow.getString(4);
                String richContent = cursorQueryCopyingWindow.isNull(5) ? null : cursorQueryCopyingWindow.getString(5);
                long createTime = cursorQueryCopyingWindow.getLong(6);
                long lastUpdateTime = cursorQueryCopyingWindow.getLong(7);
                long showTime = cursorQueryCopyingWindow.getLong(8);
                int globalTextSize = cursorQueryCopyingWindow.getInt(9);
                String globalTextColor = cursorQueryCopyingWindow.isNull(10) ? null : cursorQueryCopyingWindow.getString(10);
                float globalLineSpaceScale = cursorQueryCopyingWindow.getFloat(11);
                float globalTextSpaceScale = cursorQueryCopyingWindow.getFloat(12);
                int globalAlignGravity = cursorQueryCopyingWindow.getInt(13);
                String labIds = cursorQueryCopyingWindow.isNull(14) ? null : cursorQueryCopyingWindow.getString(14);
                String weatherIds = cursorQueryCopyingWindow.isNull(15) ? null : cursorQueryCopyingWindow.getString(15);
                String moodIds = cursorQueryCopyingWindow.isNull(16) ? null : cursorQueryCopyingWindow.getString(16);
                String noteBookIds = cursorQueryCopyingWindow.isNull(17) ? null : cursorQueryCopyingWindow.getString(17);
                String placeIds = cursorQueryCopyingWindow.isNull(18) ? null : cursorQueryCopyingWindow.getString(18);
                String picNames = cursorQueryCopyingWindow.isNull(19) ? null : cursorQueryCopyingWindow.getString(19);
                String bgId = cursorQueryCopyingWindow.isNull(20) ? null : cursorQueryCopyingWindow.getString(20);
                int textNum = cursorQueryCopyingWindow.getInt(21);
                int status = cursorQueryCopyingWindow.getInt(22);
                long pinTime = cursorQueryCopyingWindow.getLong(23);
                long metaUpdateTime = cursorQueryCopyingWindow.getLong(24);
                long favoriteTime = cursorQueryCopyingWindow.getLong(25);
                long favoriteUpdateTime = cursorQueryCopyingWindow.getLong(26);
                String commentsJson = cursorQueryCopyingWindow.isNull(27) ? null : cursorQueryCopyingWindow.getString(27);
                long commentUpdateTime = cursorQueryCopyingWindow.getLong(28);
                // Written as an inline ternary here, but it yields the same result as the
                // if-blocks the other summary readers use for position 29.
                String commentsRef = !cursorQueryCopyingWindow.isNull(29) ? cursorQueryCopyingWindow.getString(29) : null;
                diary = new Diary(id, uuid, title, smallContent, draftContent, richContent, createTime, lastUpdateTime, showTime, globalTextSize, globalTextColor, globalLineSpaceScale, globalTextSpaceScale, globalAlignGravity, labIds, weatherIds, moodIds, noteBookIds, picNames, bgId, textNum, status, pinTime, metaUpdateTime, favoriteTime, commentsJson, commentsRef, placeIds, favoriteUpdateTime, commentUpdateTime);
            }
            return diary;
        } finally {
            cursorQueryCopyingWindow.close();
            statement.release();
        }
    }

    /**
     * Returns up to limit status-1 summaries, oldest showTime first, with uuid breaking ties so
     * the order repeats between calls. With five active rows and limit 3, the three earliest come
     * back. A limit of 0 returns none, and SQLite treats a negative LIMIT as having no upper
     * bound.
     */
    @Override
    public final ArrayList getOldestActiveSummaries(int limit) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT \n    id,\n    uuid,\n    title,\n    substr(smallContent, 1, 30000) AS smallContent,\n    CASE WHEN draftContent = '' THEN '' ELSE '__LOCKTIME_DRAFT_PRESENT__' END AS draftContent,\n    '__LOCKTIME_CONTENT_NOT_LOADED__' AS richContent,\n    createTime,\n    lastUpdateTime,\n    showTime,\n    globalTextSize,\n    globalTextColor,\n    globalLineSpaceScale,\n    globalTextSpaceScale,\n    globalAlignGravity,\n    labIds,\n    weatherIds,\n    moodIds,\n    noteBookIds,\n    placeIds,\n    picNames,\n    bgId,\n    textNum,\n    status,\n    pinTime,\n    metaUpdateTime,\n    favoriteTime,\n    favoriteUpdateTime,\n    commentsJson,\n    commentUpdateTime,\n    commentsRef\n FROM Diary WHERE status = 1 ORDER BY showTime ASC, uuid ASC LIMIT ?", 1);
        // The limit fills the only placeholder and widens from int to long.
        statement.bindLong(1, limit);
        RoomDatabase databaseHolder = this.database;
        databaseHolder.assertNotMainThread();
        Cursor cursorQueryCopyingWindow = DBUtil.query(databaseHolder, statement, false, null);
        try {
            // The row count already reflects LIMIT, so the list never holds more than limit
            // entries.
            ArrayList diaries = new ArrayList(cursorQueryCopyingWindow.getCount());
            while (cursorQueryCopyingWindow.moveToNext()) {
                String commentsRef = null;
                Integer id = cursorQueryCopyingWindow.isNull(0) ? null : Integer.valueOf(cursorQueryCopyingWindow.getInt(0));
                String uuid = cursorQueryCopyingWindow.isNull(1) ? null : cursorQueryCopyingWindow.getString(1);
                String title = cursorQueryCopyingWindow.isNull(2) ? null : cursorQueryCopyingWindow.getString(2);
                String smallContent = cursorQueryCopyingWindow.isNull(3) ? null : cursorQueryCopyingWindow.getString(3);
                String draftContent = cursorQueryCopyingWindow.isNull(4) ? null : cursorQueryCopyingWindow.getString(4);
                String richContent = cursorQueryCopyingWindow.isNull(5) ? null : cursorQueryCopyingWindow.getString(5);
                long createTime = cursorQueryCopyingWindow.getLong(6);
                long lastUpdateTime = cursorQueryCopyingWindow.getLong(7);
                long showTime = cursorQueryCopyingWindow.getLong(8);
                int globalTextSize = cursorQueryCopyingWindow.getInt(9);
                String globalTextColor = cursorQueryCopyingWindow.isNull(10) ? null : cursorQueryCopyingWindow.getString(10);
                float globalLineSpaceScale = cursorQueryCopyingWindow.getFloat(11);
                float globalTextSpaceScale = cursorQueryCopyingWindow.getFloat(12);
                int globalAlignGravity = cursorQueryCopyingWindow.getInt(13);
                String labIds = cursorQueryCopyingWindow.isNull(14) ? null : cursorQueryCopyingWindow.getString(14);
                String weatherIds = cursorQueryCopyingWindow.isNull(15) ? null : cursorQueryCopyingWindow.getString(15);
                String moodIds = cursorQueryCopyingWindow.isNull(16) ? null : cursorQueryCopyingWindow.getString(16);
                String noteBookIds = cursorQueryCopyingWindow.isNull(17) ? null : cursorQueryCopyingWindow.getString(17);
                String placeIds = cursorQueryCopyingWindow.isNull(18) ? null : cursorQueryCopyingWindow.getString(18);
                String picNames = cursorQueryCopyingWindow.isNull(19) ? null : cursorQueryCopyingWindow.getString(19);
                String bgId = cursorQueryCopyingWindow.isNull(20) ? null : cursorQueryCopyingWindow.getString(20);
                int textNum = cursorQueryCopyingWindow.getInt(21);
                int status = cursorQueryCopyingWindow.getInt(22);
                long pinTime = cursorQueryCopyingWindow.getLong(23);
                long metaUpdateTime = cursorQueryCopyingWindow.getLong(24);
                long favoriteTime = cursorQueryCopyingWindow.getLong(25);
                long favoriteUpdateTime = cursorQueryCopyingWindow.getLong(26);
                String commentsJson = cursorQueryCopyingWindow.isNull(27) ? null : cursorQueryCopyingWindow.getString(27);
                long commentUpdateTime = cursorQueryCopyingWindow.getLong(28);
                if (!cursorQueryCopyingWindow.isNull(29)) {
                    commentsRef = cursorQueryCopyingWindow.getString(29);
                }
                diaries.add(new Diary(id, uuid, title, smallContent, draftContent, richContent, createTime, lastUpdateTime, showTime, globalTextSize, globalTextColor, globalLineSpaceScale, globalTextSpaceScale, globalAlignGravity, labIds, weatherIds, moodIds, noteBookIds, picNames, bgId, textNum, status, pinTime, metaUpdateTime, favoriteTime, commentsJson, commentsRef, placeIds, favoriteUpdateTime, commentUpdateTime));
            }
            return diaries;
        } finally {
            cursorQueryCopyingWindow.close();
            statement.release();
        }
    }

    /**
     * Casts the argument to Diary, so any other type throws ClassCastException before the
     * main-thread check or the transaction. The insert goes through insertAdapter inside a
     * transaction that commits only if the adapter returns normally.
     */
    @Override
    public final void insertDiary(Object entity) {
        Diary diary = (Diary) entity;
        RoomDatabase databaseHolder = this.database;
        databaseHolder.assertNotMainThread();
        // Begun after the main-thread check, so a call from the main thread fails without opening
        // a transaction.
        databaseHolder.beginTransaction();
        try {
            this.insertAdapter.insert(diary);
            // Reached only if the insert did not throw. Otherwise endTransaction below rolls back.
            databaseHolder.setTransactionSuccessful();
        } finally {
            databaseHolder.endTransaction();
        }
    }

    /**
     * Runs the shared statement in updateMetaStatement with value bound first, time second and
     * uuid third. This bind order differs from the parameter order, so any change to either must
     * keep the two aligned.
     */
    @Override
    public final void updateDiaryMeta(long time, String uuid, String value) {
        RoomDatabase databaseHolder = this.database;
        databaseHolder.assertNotMainThread();
        SharedSQLiteStatement statementHolder = this.updateMetaStatement;
        SupportSQLiteStatement acquire = statementHolder.acquire();
        // A null value is bound as SQL NULL in placeholder 1, rather than being passed to
        // bindString.
        if (value == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, value);
        }
        // time is a primitive long and cannot be null, so it is bound directly to placeholder 2.
        acquire.bindLong(2, time);
        // A null uuid becomes SQL NULL in placeholder 3.
        if (uuid == null) {
            acquire.bindNull(3);
        } else {
            acquire.bindString(3, uuid);
        }
        try {
            databaseHolder.beginTransaction();
            try {
                // Runs after every placeholder is bound. The transaction commits only if this
                // returns normally.
                acquire.executeUpdateDelete();
                databaseHolder.setTransactionSuccessful();
            } finally {
                databaseHolder.endTransaction();
            }
        } finally {
            // Released in the outer finally, so the statement goes back to its holder whether the
            // update, the commit or the rollback path runs.
            statementHolder.release(acquire);
        }
    }

    /**
     * Binds the second argument to placeholder 1 and the first to placeholder 2, each as SQL NULL
     * when it is null, then runs updateTextStatement inside a transaction. Callers must pass the
     * arguments in the method's order, because the bindings reverse them.
     */
    @Override
    public final void updateDiaryText(String str, String str2) {
        RoomDatabase databaseHolder = this.database;
        databaseHolder.assertNotMainThread();
        SharedSQLiteStatement statementHolder = this.updateTextStatement;
        SupportSQLiteStatement acquire = statementHolder.acquire();
        // str2 fills the first placeholder even though it is the second parameter.
        if (str2 == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str2);
        }
        // str fills the second placeholder. Swapping these two blocks would write each value where
        // the other belongs.
        if (str == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, str);
        }
        try {
            databaseHolder.beginTransaction();
            try {
                // Runs after both placeholders are set. The transaction commits only if this
                // returns normally, and otherwise endTransaction rolls it back.
                acquire.executeUpdateDelete();
                databaseHolder.setTransactionSuccessful();
            } finally {
                databaseHolder.endTransaction();
            }
        } finally {
            statementHolder.release(acquire);
        }
    }

    /**
     * Hands the cast Diary to deleteAdapter inside a transaction. An argument that is not a Diary
     * fails the cast before any database work begins.
     */
    @Override
    public final void deleteDiary(Object entity) {
        Diary diary = (Diary) entity;
        RoomDatabase databaseHolder = this.database;
        databaseHolder.assertNotMainThread();
        databaseHolder.beginTransaction();
        try {
            // Runs inside the open transaction. If handle throws, setTransactionSuccessful is
            // skipped and endTransaction rolls back.
            deleteAdapter.handle(diary);
            databaseHolder.setTransactionSuccessful();
        } finally {
            databaseHolder.endTransaction();
        }
    }
    /** Writes every column of the given Diary over the row with the same id. */
    @Override
    public final void update(Object entity) {
        Diary diary = (Diary) entity;
        RoomDatabase databaseHolder = this.database;
        databaseHolder.assertNotMainThread();
        databaseHolder.beginTransaction();
        try {
            updateAdapter2.handle(diary);
            databaseHolder.setTransactionSuccessful();
        } finally {
            databaseHolder.endTransaction();
        }
    }

    /** Sets status and lastUpdateTime of the row with this uuid, binding them in that order. */
    @Override
    public final void updateStatusByUuid(int status, long lastUpdateTime, String uuid) {
        RoomDatabase databaseHolder = this.database;
        databaseHolder.assertNotMainThread();
        SharedSQLiteStatement statementHolder = this.updateStatusStatement;
        SupportSQLiteStatement acquire = statementHolder.acquire();
        acquire.bindLong(1, status);
        acquire.bindLong(2, lastUpdateTime);
        if (uuid == null) {
            acquire.bindNull(3);
        } else {
            acquire.bindString(3, uuid);
        }
        try {
            databaseHolder.beginTransaction();
            try {
                // Runs after all three placeholders are filled. It commits only when
                // setTransactionSuccessful is reached.
                acquire.executeUpdateDelete();
                databaseHolder.setTransactionSuccessful();
            } finally {
                databaseHolder.endTransaction();
            }
        } finally {
            // Returns the statement to its holder even when the transaction fails, so later status
            // updates can acquire it.
            statementHolder.release(acquire);
        }
    }
}
