/*
 * Runs a prepared Room query against the DAO's database and maps the cursor into a result whose
 * shape depends on queryKind. Kind 0 returns the first column of the first row as a string, or
 * null. Kind 1 builds LocationDiaryReference objects from six columns read by position. Any other
 * kind builds NamedPlace objects with nested LocationSnapshot values from columns found by name.
 * Each branch closes its cursor in a finally block, and finalize releases the query when this
 * object is collected.
 */
package com.lp.diary.time.lock.feature.location;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;


import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class PlaceQuery implements Callable<Object> {
    public final int queryKind;
    public final DiaryDao dao;
    public final RoomSQLiteQuery statement;

    /**
     * The query passed in is released by finalize, not by call.
     */
    public PlaceQuery(DiaryDao dao, RoomSQLiteQuery query, int i) {
        this.queryKind = i;
        this.dao = dao;
        this.statement = query;
    }

    @Override
    public final Object call() {
        String str;
        switch (this.queryKind) {
            case 0 -> {
                // An empty result and a SQL NULL in the first cell both give null.
                Cursor queryCopyingWindow = DBUtil.query(this.dao.database, this.statement, false, null);
                try {
                    // moveToFirst returns false on an empty cursor, which keeps getString from
                    // reading a row that does not exist.
                    if (queryCopyingWindow.moveToFirst() && !queryCopyingWindow.isNull(0)) {
                        str = queryCopyingWindow.getString(0);
                    } else str = null;
                } finally {
                    queryCopyingWindow.close();
                }
                return str;
            }
            case 1 -> {
                Cursor queryCopyingWindow2 = DBUtil.query(this.dao.database, this.statement, false, null);
                try {
                    // The list is presized to the cursor's row count.
                    ArrayList arrayList = new ArrayList(queryCopyingWindow2.getCount());
                    while (queryCopyingWindow2.moveToNext()) {
                        // Columns are read by position, so the query's select list must keep this
                        // order: an int, two nullable strings, then three longs, matching the
                        // constructor's parameters.
                        arrayList.add(new LocationDiaryReference(queryCopyingWindow2.getInt(0), queryCopyingWindow2.isNull(1) ? null : queryCopyingWindow2.getString(1), queryCopyingWindow2.isNull(2) ? null : queryCopyingWindow2.getString(2), queryCopyingWindow2.getLong(3), queryCopyingWindow2.getLong(4), queryCopyingWindow2.getLong(5)));
                    }
                    return arrayList;
                } finally {
                    queryCopyingWindow2.close();
                }
            }
            default -> {
                Cursor queryCopyingWindow3 = DBUtil.query(this.dao.database, this.statement, false, null);
                try {
                    // Columns are looked up by name, so their order in the query does not matter.
                    int columnIndex = CursorUtil.getColumnIndex(queryCopyingWindow3, "placeUuid");
                    int columnIndex2 = CursorUtil.getColumnIndex(queryCopyingWindow3, "name");
                    int columnIndex3 = CursorUtil.getColumnIndex(queryCopyingWindow3, "isDeleted");
                    int columnIndex4 = CursorUtil.getColumnIndex(queryCopyingWindow3, "placeUpdateTime");
                    int columnIndex5 = CursorUtil.getColumnIndex(queryCopyingWindow3, "formattedAddress");
                    int columnIndex6 = CursorUtil.getColumnIndex(queryCopyingWindow3, "countryCode");
                    int columnIndex7 = CursorUtil.getColumnIndex(queryCopyingWindow3, "administrativeArea");
                    int columnIndex8 = CursorUtil.getColumnIndex(queryCopyingWindow3, "subAdministrativeArea");
                    int columnIndex9 = CursorUtil.getColumnIndex(queryCopyingWindow3, "locality");
                    int columnIndex10 = CursorUtil.getColumnIndex(queryCopyingWindow3, "subLocality");
                    int columnIndex11 = CursorUtil.getColumnIndex(queryCopyingWindow3, "latitude");
                    int columnIndex12 = CursorUtil.getColumnIndex(queryCopyingWindow3, "longitude");
                    int columnIndex13 = CursorUtil.getColumnIndex(queryCopyingWindow3, "coordinateSystem");
                    int columnIndex14 = CursorUtil.getColumnIndex(queryCopyingWindow3, "accuracyMeters");
                    ArrayList arrayList2 = new ArrayList(queryCopyingWindow3.getCount());
                    while (queryCopyingWindow3.moveToNext()) {
                        // Nullable text and real columns become null rather than empty or zero.
                        // isDeleted maps any nonzero int to true, so 0 gives false and 1 or 2
                        // gives true. The address, area, coordinate and accuracy columns form the
                        // nested LocationSnapshot. The UUID, name, deleted flag and update time
                        // stay on NamedPlace.
                        arrayList2.add(new NamedPlace(queryCopyingWindow3.isNull(columnIndex) ? null : queryCopyingWindow3.getString(columnIndex), queryCopyingWindow3.isNull(columnIndex2) ? null : queryCopyingWindow3.getString(columnIndex2), new LocationSnapshot(queryCopyingWindow3.isNull(columnIndex5) ? null : queryCopyingWindow3.getString(columnIndex5), queryCopyingWindow3.isNull(columnIndex6) ? null : queryCopyingWindow3.getString(columnIndex6), queryCopyingWindow3.isNull(columnIndex7) ? null : queryCopyingWindow3.getString(columnIndex7), queryCopyingWindow3.isNull(columnIndex8) ? null : queryCopyingWindow3.getString(columnIndex8), queryCopyingWindow3.isNull(columnIndex9) ? null : queryCopyingWindow3.getString(columnIndex9), queryCopyingWindow3.isNull(columnIndex10) ? null : queryCopyingWindow3.getString(columnIndex10), queryCopyingWindow3.isNull(columnIndex11) ? null : Double.valueOf(queryCopyingWindow3.getDouble(columnIndex11)), queryCopyingWindow3.isNull(columnIndex12) ? null : Double.valueOf(queryCopyingWindow3.getDouble(columnIndex12)), queryCopyingWindow3.isNull(columnIndex13) ? null : queryCopyingWindow3.getString(columnIndex13), queryCopyingWindow3.isNull(columnIndex14) ? null : Double.valueOf(queryCopyingWindow3.getDouble(columnIndex14))), queryCopyingWindow3.getInt(columnIndex3) != 0, queryCopyingWindow3.getLong(columnIndex4)));
                    }
                    return arrayList2;
                } finally {
                    queryCopyingWindow3.close();
                }
            }
        }
    }

    @Override
    public final void finalize() {
        // Every kind releases the same statement; the switch only mirrors the kinds used in call.
        switch (this.queryKind) {
            case 0:
                this.statement.release();
                return;
            case 1:
                this.statement.release();
                return;
            default:
                this.statement.release();
                return;
        }
    }
}
