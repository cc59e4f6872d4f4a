package com.lp.diary.time.lock.feature.timeline

import app.bridge2.DiaryDaoImpl
import app.bridge2.DiaryQueryBuilder
import app.bridge2.LoadableHolder
import dao.QueryDefaults
import app.feature.AppBridge
import sql.SqlText
import androidx.sqlite.db.SimpleSQLiteQuery

/**
 * Builds the filtered diary query. keyword is always null, and common status is always hidden.
 */
class DiaryFilterQuery(
    val tagFilterList: List<String>,
    val moodFilterList: List<String>,
    val weatherFilterList: List<String>,
    val searchContentFilters: List<String>,
    val includeEmpty: Boolean,
    val includeDeleted: Boolean,
    val notebookFilterList: List<String>,
    val placeFilterList: List<String>,
) : () -> Any {

    override fun invoke(): Any {
        var sqlQuery = DiaryQueryBuilder.buildFilterQuery(
            tagFilterList = tagFilterList,
            moodFilterList = moodFilterList,
            weatherFilterList = weatherFilterList,
            searchContentFilters = searchContentFilters,
            keyword = null,
            includeEmpty = includeEmpty,
            includeDeleted = includeDeleted,
            hideCommonStatus = true,
            includeTextContent = true,
            notebookFilterList = notebookFilterList,
            placeFilterList = placeFilterList
        )
        val diaryDao = AppBridge.getDatabase().diaryDao()
        // Lightweight column list: content is truncated or replaced by markers
        val sql = SqlText.insertColumns(
            sqlQuery,
            """
    id,
    uuid,
    title,
    substr(smallContent, 1, 30000) AS smallContent,
    CASE WHEN draftContent = '' THEN '' ELSE '__LOCKTIME_DRAFT_PRESENT__' END AS draftContent,
    '__LOCKTIME_CONTENT_NOT_LOADED__' AS richContent,
    createTime,
    lastUpdateTime,
    showTime,
    globalTextSize,
    globalTextColor,
    globalLineSpaceScale,
    globalTextSpaceScale,
    globalAlignGravity,
    labIds,
    weatherIds,
    moodIds,
    noteBookIds,
    placeIds,
    picNames,
    bgId,
    textNum,
    status,
    pinTime,
    metaUpdateTime,
    favoriteTime,
    favoriteUpdateTime,
    commentsJson,
    commentUpdateTime,
    commentsRef
""",
            QueryDefaults.marker
        )
        val spec = SimpleSQLiteQuery(sql)
        val daoImpl = diaryDao as DiaryDaoImpl
        return LoadableHolder(daoImpl, spec, daoImpl.database, arrayOf<String?>("Diary"))
    }

}
