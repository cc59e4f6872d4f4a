/*
 * Builds a diary query from filter rules when invoked. DiaryQueryBuilder makes the filtered SQL,
 * and SqlText.insertColumns puts a reduced column list into it at QueryDefaults.marker. The result
 * is wrapped in a LoadableHolder together with the diary DAO, its database and the Diary table
 * name.
 */
package com.lp.diary.time.lock.feature.timeline

import app.bridge2.DiaryDaoImpl
import app.bridge2.DiaryQueryBuilder
import app.bridge2.LoadableHolder
import sql.QueryDefaults
import app.feature.AppBridge
import sql.SqlText
import androidx.sqlite.db.SimpleSQLiteQuery
import app.notebook.filter.RuleItem

class DiaryFilterQuery(
    val tagFilterList: List<RuleItem>,
    val moodFilterList: List<RuleItem>,
    val weatherFilterList: List<RuleItem>,
    val searchContentFilters: List<RuleItem>,
    val includeEmpty: Boolean,
    val includeDeleted: Boolean,
    val notebookFilterList: List<RuleItem>,
    val placeFilterList: List<RuleItem>,
) : () -> Any {

    /**
     * includeEmpty is passed as favoritesOnly and includeDeleted as mode. No uuid list limits the
     * rows, pinned diaries come first, and the non-lite query is requested.
     */
    override fun invoke(): Any {
        var sqlQuery = DiaryQueryBuilder.buildFilterQuery(
            chooseLabList = tagFilterList,
            chooseMoodList = moodFilterList,
            chooseWeatherList = weatherFilterList,
            searchContentFilterList = searchContentFilters,
            chooseDiaryUuidList = null,
            favoritesOnly = includeEmpty,
            mode = includeDeleted,
            pinnedFirst = true,
            isLite = false,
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
        // The plain cast requires the DAO from AppBridge's database to be DiaryDaoImpl and throws
        // ClassCastException otherwise.
        val daoImpl = diaryDao as DiaryDaoImpl
        return LoadableHolder(daoImpl, spec, daoImpl.database, arrayOf<String?>("Diary"))
    }

}
