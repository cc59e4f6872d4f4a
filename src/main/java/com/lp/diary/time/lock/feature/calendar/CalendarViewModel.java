/*
 * Loads one day's diaries for the calendar screen and republishes them through resultLiveData.
 * loadDayDiaries turns a timestamp into an inclusive range from the start of that day to one
 * millisecond before the next, drops the observer of the previous day's source, and builds a Room
 * query for that range. The query is wrapped in LiveData from the database's invalidation tracker,
 * so it runs again whenever the Diary table changes. The repository field holds the source for the
 * current day between calls.
 */
package com.lp.diary.time.lock.feature.calendar;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.feature.AppBridge;
import app.bridge2.DiaryDaoImpl;
import dao.DiaryQueryCallable;
import app.common2.DateTimeHelper;

import java.util.Calendar;

public final class CalendarViewModel extends ViewModel {
    public final MutableLiveData resultLiveData = new MutableLiveData();
    public LiveData repository;

    public final void loadDayDiaries(long time, CalendarFragment fragment) {
        // Adding one calendar day, not a fixed 86,400,000 ms, lets the calendar's time zone decide
        // how long the day is.
        long start = DateTimeHelper.truncateToDay(time);
        Calendar endCal = DateTimeHelper.createWeekCalendar();
        endCal.setTimeInMillis(start);
        endCal.add(Calendar.DAY_OF_MONTH, 1);
        // One millisecond is subtracted because the query compares with <= on both bounds, so the
        // next day's midnight is excluded.
        long end = endCal.getTimeInMillis() - 1;

        // stop observing the previously loaded day
        if (repository != null) {
            // Without this, later Diary changes would make the old day's LiveData keep writing
            // into resultLiveData as well, mixing two days.
            repository.removeObservers(fragment);
        }

        // The cast gives access to the DAO's database field, which is needed below to build the
        // LiveData.
        DiaryDaoImpl dao = (DiaryDaoImpl) AppBridge.getDatabase().diaryDao();
        // diaries of the day with status 1, newest first; full rich content is not loaded
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT \n    id,\n    uuid,\n    title,\n    substr(smallContent, 1, 30000) AS smallContent,\n    CASE WHEN draftContent = '' THEN '' ELSE '__LOCKTIME_DRAFT_PRESENT__' END AS draftContent,\n    '__LOCKTIME_CONTENT_NOT_LOADED__' AS richContent,\n    createTime,\n    lastUpdateTime,\n    showTime,\n    globalTextSize,\n    globalTextColor,\n    globalLineSpaceScale,\n    globalTextSpaceScale,\n    globalAlignGravity,\n    labIds,\n    weatherIds,\n    moodIds,\n    noteBookIds,\n    placeIds,\n    picNames,\n    bgId,\n    textNum,\n    status,\n    pinTime,\n    metaUpdateTime,\n    favoriteTime,\n    favoriteUpdateTime,\n    commentsJson,\n    commentUpdateTime,\n    commentsRef\n FROM Diary WHERE showTime >= ? AND showTime <= ? AND status == 1 ORDER BY showTime DESC", 2);
        // Placeholder 1 is bound to start and placeholder 2 to end, matching the argument count of
        // 2 passed to acquire.
        query.bindLong(1, start);
        query.bindLong(2, end);
        RoomDatabase database = dao.database;
        // The false flag means the query is not run inside a transaction; invalidation of the
        // "Diary" table makes the LiveData run the query again.
        repository = database.getInvalidationTracker().createLiveData(new String[]{"Diary"}, false, new DiaryQueryCallable(dao, query, 1));
        // Observing with the fragment as owner ties delivery to its lifecycle; setValue needs the
        // main thread, and LiveData delivers observer callbacks there.
        repository.observe(fragment, diaries -> resultLiveData.setValue(diaries));
    }
}
