/*
 * Turns the rows of a prepared Room query into a list of models of one table. The constructor
 * stores a dao, the statement and a kind. call() chooses the dao type and model from kind, runs
 * the statement on that dao's database through DBUtil.query without a cancellation signal, and
 * finds each column's index by name. It then builds one model per row in cursor order and closes
 * the cursor before returning. The statement stays with this object after call(), so call() can
 * run again on the same statement, as happens when the LiveData or Flow it backs queries again.
 */
package app.data.query;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;

import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.lp.diary.time.lock.database.AppDatabase_Impl;
import com.lp.diary.time.lock.database.table.TemplateInfo;

import app.bridge2.ChallengeDao;
import app.bridge2.MoodInfoDao;
import app.bridge2.EntryDao;
import app.bridge2.TemplateDao;
import dao.RecordDao;

import app.diary.model.AccountCredentials;
import app.diary.model.HeadInfo;
import app.diary.model.MoodInfo;
import app.diary.model.TagLab;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The Room query behind a LiveData or Flow: kind 1 to 5 maps the rows of the query to a list of
 * models of the dao's table. It was merged into DatabaseQueryCallable with unrelated lookups.
 */
public final class DaoQueryCallable implements Callable {
    // selects which query call() runs
    public final int kind;
    /**
     * The dao whose database call() queries: a ChallengeDao for kind 1, a MoodInfoDao for 2, an
     * EntryDao for 3, a TemplateDao for 4, and a RecordDao for any other kind.
     */
    public final Object source;
    /**
     * The RoomSQLiteQuery to run, stored as Object and cast back to RoomSQLiteQuery both in call()
     * and in finalize().
     */
    public final Object argument;

    /**
     * kind must be 1 to 5 and must match the dao type that call() expects for it; a mismatched dao
     * fails the cast there.
     */
    public DaoQueryCallable(Object dao, RoomSQLiteQuery sqlStatement, int kind) {
        // Nothing is checked here, so a dao that does not match kind only fails later, with a
        // ClassCastException when call() casts source.
        this.kind = kind;
        this.source = dao;
        this.argument = sqlStatement;
    }

    /**
     * The result is a raw ArrayList returned as Object, because the class implements the raw
     * Callable; the caller casts it to the list of models it expects.
     */
    @Override
    public final Object call() {
        // Only 1 to 4 have their own case, so every other kind, not just 5, falls to the default
        // branch and is read as RecordDao rows.
        switch (this.kind) {
            case 1: {
                // The statement is not released here, so it stays usable across repeated calls
                // until finalize.
                Cursor cursor = DBUtil.query((AppDatabase_Impl) ((ChallengeDao) this.source).getDb(), (RoomSQLiteQuery) this.argument, false, null);
                try {
                    // Column positions are looked up by name once, before the row loop.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    // getColumnIndexOrThrow throws when the query's result has no column of that
                    // name, so a query missing icon fails here before any row is read.
                    int iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
                    int contentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "content");
                    int isSysIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isSys");
                    int challengeInfoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "challengeInfo");
                    int lastUpdateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastUpdateTime");
                    // The list is sized to the row count; an empty result gives an empty list,
                    // never null.
                    int count = cursor.getCount();
                    ArrayList list = new ArrayList(count);
                    while (cursor.moveToNext()) {
                        // Nullable columns become null only when SQL NULL; isSys is stored as an
                        // integer and any nonzero value reads as true.
                        Integer id = cursor.isNull(idIndex) ? null : Integer.valueOf(cursor.getInt(idIndex));
                        String icon = cursor.isNull(iconIndex) ? null : cursor.getString(iconIndex);
                        String content = cursor.isNull(contentIndex) ? null : cursor.getString(contentIndex);
                        boolean isSys = cursor.getInt(isSysIndex) != 0;
                        String challengeInfo = cursor.isNull(challengeInfoIndex) ? null : cursor.getString(challengeInfoIndex);
                        // lastUpdateTime is read as a plain long with no isNull check, so unlike
                        // the nullable columns it is never turned into null.
                        long lastUpdateTime = cursor.getLong(lastUpdateTimeIndex);
                        // The HeadInfo arguments follow the order of the columns found above: id,
                        // icon, content, isSys, challengeInfo, lastUpdateTime.
                        list.add(new HeadInfo(id, icon, content, isSys, challengeInfo, lastUpdateTime));
                    }
                    return list;
                } finally {
                    // The cursor is closed on every path, including when mapping a row throws.
                    cursor.close();
                }
            }
            case 2: {
                // This branch passes the MoodInfoDao's database field directly, without the
                // AppDatabase_Impl cast that the other branches apply to their dao's database.
                Cursor cursor = DBUtil.query(((MoodInfoDao) this.source).database, (RoomSQLiteQuery) this.argument, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    int sortNumIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sortNum");
                    int lastUpdateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastUpdateTime");
                    int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
                    int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                    // score is a REAL column read with getFloat; sortNum, status and type are read
                    // as ints and, like lastUpdateTime, get no null check.
                    int scoreIndex = CursorUtil.getColumnIndexOrThrow(cursor, "score");
                    int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    int coreFileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "coreFileName");
                    int moodColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "moodColor");
                    int nameOverrideIndex = CursorUtil.getColumnIndexOrThrow(cursor, "nameOverride");
                    int contentUpdateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentUpdateTime");
                    int count = cursor.getCount();
                    ArrayList list = new ArrayList(count);
                    // For example, two rows with names "a" and "b" give a list of two MoodInfo in
                    // that order; a row whose uuid is SQL NULL gives a MoodInfo with a null uuid,
                    // and no rows give an empty list.
                    while (cursor.moveToNext()) {
                        Integer id = cursor.isNull(idIndex) ? null : Integer.valueOf(cursor.getInt(idIndex));
                        String name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
                        int sortNum = cursor.getInt(sortNumIndex);
                        long lastUpdateTime = cursor.getLong(lastUpdateTimeIndex);
                        String uuid = cursor.isNull(uuidIndex) ? null : cursor.getString(uuidIndex);
                        int status = cursor.getInt(statusIndex);
                        float score = cursor.getFloat(scoreIndex);
                        int type = cursor.getInt(typeIndex);
                        String coreFileName = cursor.isNull(coreFileNameIndex) ? null : cursor.getString(coreFileNameIndex);
                        String moodColor = cursor.isNull(moodColorIndex) ? null : cursor.getString(moodColorIndex);
                        String nameOverride = cursor.isNull(nameOverrideIndex) ? null : cursor.getString(nameOverrideIndex);
                        long contentUpdateTime = cursor.getLong(contentUpdateTimeIndex);
                        // The twelve constructor arguments match the twelve column lookups above
                        // one for one, so adding a column to MoodInfo means adding both a lookup
                        // and an argument in the same position.
                        list.add(new MoodInfo(id, name, sortNum, lastUpdateTime, uuid, status, score, type, coreFileName, moodColor, nameOverride, contentUpdateTime));
                    }
                    return list;
                } finally {
                    cursor.close();
                }
            }
            case 3: {
                // Tag rows: six columns, with id, name and uuid nullable and sortNum,
                // lastUpdateTime and status read as plain numbers.
                Cursor cursor = DBUtil.query((AppDatabase_Impl) ((EntryDao) this.source).db, (RoomSQLiteQuery) this.argument, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    int sortNumIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sortNum");
                    int lastUpdateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastUpdateTime");
                    int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
                    int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                    int count = cursor.getCount();
                    ArrayList list = new ArrayList(count);
                    while (cursor.moveToNext()) {
                        Integer id = cursor.isNull(idIndex) ? null : Integer.valueOf(cursor.getInt(idIndex));
                        String name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
                        int sortNum = cursor.getInt(sortNumIndex);
                        long lastUpdateTime = cursor.getLong(lastUpdateTimeIndex);
                        String uuid = cursor.isNull(uuidIndex) ? null : cursor.getString(uuidIndex);
                        int status = cursor.getInt(statusIndex);
                        // The TagLab arguments follow the column order: id, name, sortNum,
                        // lastUpdateTime, uuid, status.
                        list.add(new TagLab(id, name, sortNum, lastUpdateTime, uuid, status));
                    }
                    return list;
                } finally {
                    cursor.close();
                }
            }
            case 4: {
                // Template rows: the name, description and JSON body are nullable strings;
                // templateJson is passed on as raw text and not parsed here.
                Cursor cursor = DBUtil.query((AppDatabase_Impl) ((TemplateDao) this.source).db, (RoomSQLiteQuery) this.argument, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int templateNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "templateName");
                    int templateDescIndex = CursorUtil.getColumnIndexOrThrow(cursor, "templateDesc");
                    int templateJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "templateJson");
                    int sortNumIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sortNum");
                    int lastUpdateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastUpdateTime");
                    int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
                    int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                    int count = cursor.getCount();
                    ArrayList list = new ArrayList(count);
                    while (cursor.moveToNext()) {
                        Integer id = cursor.isNull(idIndex) ? null : Integer.valueOf(cursor.getInt(idIndex));
                        String templateName = cursor.isNull(templateNameIndex) ? null : cursor.getString(templateNameIndex);
                        String templateDesc = cursor.isNull(templateDescIndex) ? null : cursor.getString(templateDescIndex);
                        String templateJson = cursor.isNull(templateJsonIndex) ? null : cursor.getString(templateJsonIndex);
                        int sortNum = cursor.getInt(sortNumIndex);
                        long lastUpdateTime = cursor.getLong(lastUpdateTimeIndex);
                        String uuid = cursor.isNull(uuidIndex) ? null : cursor.getString(uuidIndex);
                        int status = cursor.getInt(statusIndex);
                        // The TemplateInfo arguments follow the order of the eight column lookups
                        // above.
                        list.add(new TemplateInfo(id, templateName, templateDesc, templateJson, sortNum, lastUpdateTime, uuid, status));
                    }
                    // The cursor is closed on both the normal and the exception path, and the
                    // exception is rethrown unchanged.
                    cursor.close();
                    return list;
                } catch (Throwable th) {
                    cursor.close();
                    throw th;
                }
            }
            default: {
                // Default branch: account rows from the RecordDao's database, five columns mapped
                // to AccountCredentials.
                Cursor cursor = DBUtil.query((AppDatabase_Impl) ((RecordDao) this.source).db, (RoomSQLiteQuery) this.argument, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int emailIndex = CursorUtil.getColumnIndexOrThrow(cursor, "email");
                    int passwordIndex = CursorUtil.getColumnIndexOrThrow(cursor, "password");
                    int userTypeCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userTypeCode");
                    int expirationTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "expirationTime");
                    int count = cursor.getCount();
                    ArrayList list = new ArrayList(count);
                    while (cursor.moveToNext()) {
                        Integer id = cursor.isNull(idIndex) ? null : Integer.valueOf(cursor.getInt(idIndex));
                        String email = cursor.isNull(emailIndex) ? null : cursor.getString(emailIndex);
                        String password = cursor.isNull(passwordIndex) ? null : cursor.getString(passwordIndex);
                        String userTypeCode = cursor.isNull(userTypeCodeIndex) ? null : cursor.getString(userTypeCodeIndex);
                        // expirationTime is read with getLong and no isNull check, as
                        // lastUpdateTime is in the other branches.
                        long expirationTime = cursor.getLong(expirationTimeIndex);
                        // The AccountCredentials arguments follow the column order: id, email,
                        // password, userTypeCode, expirationTime.
                        list.add(new AccountCredentials(id, email, password, userTypeCode, expirationTime));
                    }
                    return list;
                } finally {
                    cursor.close();
                }
            }
        }
    }

    /**
     * The statement is released only when this object is finalized, not after call().
     */
    @Override
    public void finalize() throws Throwable {
        ((RoomSQLiteQuery) this.argument).release();
    }
}
