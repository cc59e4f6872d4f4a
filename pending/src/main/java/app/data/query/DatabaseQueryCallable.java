package app.data.query;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;

import androidx.room.util.DBUtil;

import T6.t_2;

import collections.ListUtils;

import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.measurement.internal.zzao;
import com.google.android.gms.measurement.internal.zzjk;
import com.google.android.gms.measurement.internal.zzr;
import com.lp.diary.time.lock.database.AppDatabase_Impl;
import com.lp.diary.time.lock.database.table.TemplateInfo;

import app.bridge2.ChallengeDao;
import app.bridge2.MoodDataAccess;
import app.bridge2.EntryDao;
import app.bridge2.TemplateDao;
import dao.RecordDao;

import app.diary.model.AccountCredentials;
import app.diary.model.HeadInfo;
import app.diary.model.MoodInfo;
import app.diary.model.TagLab;

import app.measurement.AnalyticsCore;
import app.measurement.AnalyticsSession;
import app.measurement.ConsentSettings;
import app.measurement.MeasurementHost;

import app.util6.ArchiveUtils;

import utdid.UtdidInfo;

import sdk.SdkContext;

import text.StringChecks;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * A single Callable whose kind picks the work. Kind 0 looks up an id. Kinds 1 to 5 map the rows of
 * a query to a list of models. Kinds 6 to 8 are measurement lookups, and kind 8 and any other
 * value fall into the last branch.
 */
public final class DatabaseQueryCallable implements Callable {
    // selects which query or lookup call() runs
    public final int kind;
    public final Object source;
    public final Object argument;

    /**
     * kind must be 1 to 5 and must match the dao type that call() expects for it; a mismatched dao
     * fails the cast there.
     */
    public DatabaseQueryCallable(Object dao, RoomSQLiteQuery sqlStatement, int kind) {
        this.kind = kind;
        this.source = dao;
        this.argument = sqlStatement;
    }

    /**
     * The sdkContext is used only to log a failure.
     */
    public DatabaseQueryCallable(SdkContext sdkContext, Context context) {
        this.kind = 0;
        this.argument = context;
        this.source = sdkContext;
    }

    public DatabaseQueryCallable(MeasurementHost measurementHost, zzr metadata) {
        this.kind = 7;
        this.argument = metadata;
        Objects.requireNonNull(measurementHost);
        this.source = measurementHost;
    }

    public DatabaseQueryCallable(MeasurementHost measurementHost, String appId) {
        this.kind = 6;
        this.argument = appId;
        Objects.requireNonNull(measurementHost);
        this.source = measurementHost;
    }

    public DatabaseQueryCallable(AnalyticsCore analyticsCore, zzr metadata) {
        this.kind = 8;
        this.argument = metadata;
        Objects.requireNonNull(analyticsCore);
        this.source = analyticsCore;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                try {
                    UtdidInfo info;
                    Context context = (Context) this.argument;
                    // The lock on ListUtils.class makes concurrent callers share one cached value
                    // and load it at most once at a time. A null load is not kept, so the next
                    // call tries again. A null context with nothing cached leaves info null.
                    synchronized (ListUtils.class) {
                        info = ListUtils.cachedInfo;
                        if (info == null && context != null) {
                            info = ListUtils.loadInfo(context);
                            ListUtils.cachedInfo = info;
                        }
                    }
                    // fallback id when no usable one is available
                    return (info == null || StringChecks.isEmpty((String) info.utdid)) ? "ffffffffffffffffffffffff" : (String) info.utdid;
                } catch (Throwable th) {
                    // Any failure, the load included, is logged with the exception class name and
                    // returns an empty string rather than the fallback id.
                    ArchiveUtils.logEvent((SdkContext) this.source, "third", "GetUtdidEx", th.getClass().getName());
                    return "";
                }
            case 1: {
                // The statement is not released here, so it stays usable across repeated calls
                // until finalize.
                Cursor cursor = DBUtil.query((AppDatabase_Impl) ((ChallengeDao) this.source).getDb(), (RoomSQLiteQuery) this.argument, false, null);
                try {
                    // Column positions are looked up by name once, before the row loop.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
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
                        long lastUpdateTime = cursor.getLong(lastUpdateTimeIndex);
                        list.add(new HeadInfo(id, icon, content, isSys, challengeInfo, lastUpdateTime));
                    }
                    return list;
                } finally {
                    // The cursor is closed on every path, including when mapping a row throws.
                    cursor.close();
                }
            }
            case 2: {
                Cursor cursor = DBUtil.query((AppDatabase_Impl) ((MoodDataAccess) this.source).host, (RoomSQLiteQuery) this.argument, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    int sortNumIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sortNum");
                    int lastUpdateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastUpdateTime");
                    int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
                    int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                    int scoreIndex = CursorUtil.getColumnIndexOrThrow(cursor, "score");
                    int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    int coreFileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "coreFileName");
                    int moodColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "moodColor");
                    int nameOverrideIndex = CursorUtil.getColumnIndexOrThrow(cursor, "nameOverride");
                    int contentUpdateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentUpdateTime");
                    int count = cursor.getCount();
                    ArrayList list = new ArrayList(count);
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
                        list.add(new MoodInfo(id, name, sortNum, lastUpdateTime, uuid, status, score, type, coreFileName, moodColor, nameOverride, contentUpdateTime));
                    }
                    return list;
                } finally {
                    cursor.close();
                }
            }
            case 3: {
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
                        list.add(new TagLab(id, name, sortNum, lastUpdateTime, uuid, status));
                    }
                    return list;
                } finally {
                    cursor.close();
                }
            }
            case 4: {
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
            case 5: {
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
                        long expirationTime = cursor.getLong(expirationTimeIndex);
                        list.add(new AccountCredentials(id, email, password, userTypeCode, expirationTime));
                    }
                    return list;
                } finally {
                    cursor.close();
                }
            }
            case 6: {
                MeasurementHost measurementHost = (MeasurementHost) this.source;
                // The core is readied before its session is read; keep this order.
                measurementHost.core.ensureReady();
                AnalyticsSession analyticsSession = measurementHost.core.session;
                AnalyticsCore.checkInitialized(analyticsSession);
                return analyticsSession.queryByAppId((String) this.argument);
            }
            case 7: {
                MeasurementHost measurementHost = (MeasurementHost) this.source;
                // As in kind 6, the core is readied before the bundle for the app id is fetched.
                measurementHost.core.ensureReady();
                String appId = ((zzr) this.argument).a_4;
                return new zzao(measurementHost.core.getBundle(appId));
            }
            default: {
                zzr metadata = (zzr) this.argument;
                String appId = metadata.a_4;
                t_2.g(appId);
                AnalyticsCore analyticsCore = (AnalyticsCore) this.source;
                // An app instance id is returned only when both the consent stored for the app and
                // the settings parsed from metadata.s with 100 grant ANALYTICS_STORAGE.
                if (analyticsCore.getConsent(appId).isGranted(zzjk.ANALYTICS_STORAGE) && ConsentSettings.parse(100, metadata.s).isGranted(zzjk.ANALYTICS_STORAGE)) {
                    return analyticsCore.getAppInfo(metadata).getAppInstanceId();
                }
                // Denied consent is an expected outcome: a warning and a null result, not an
                // exception.
                analyticsCore.getMonitor().warning.log("Analytics storage consent denied. Returning null app instance id");
                return null;
            }
        }
    }

    /**
     * Statements of kinds 1 to 5 are released only when this object is finalized, not after
     * call(). The other kinds defer to Object.finalize.
     */
    @Override
    public void finalize() throws Throwable {
        // the query kinds release their statement
        switch (this.kind) {
            case 1:
                ((RoomSQLiteQuery) this.argument).release();
                break;
            case 2:
                ((RoomSQLiteQuery) this.argument).release();
                break;
            case 3:
                ((RoomSQLiteQuery) this.argument).release();
                break;
            case 4:
                ((RoomSQLiteQuery) this.argument).release();
                break;
            case 5:
                ((RoomSQLiteQuery) this.argument).release();
                break;
            default:
                super.finalize();
                break;
        }
    }
}
