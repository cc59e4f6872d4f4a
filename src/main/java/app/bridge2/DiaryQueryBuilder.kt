/*
 * Builds raw SQLite SELECT text that filters diaries, and runs it through the diary DAO.
 * buildFilterQuery starts from rows with status 1 and adds one parenthesized group for each
 * non-empty filter (favorites, notebooks, places, labels, moods, weather, content search, uuids).
 * It joins these groups with and/or, closes a single outer bracket and appends the ORDER BY.
 * buildContentSearchSql, buildSearchExpression and the private helpers produce the search
 * conditions. queryDiaries builds the query and can swap the lite column list for the notebook
 * projection; on SQLiteBlobTooBigException it retries with lite columns and, when full rows were
 * requested, reloads each diary by id.
 */
package app.bridge2

import android.database.sqlite.SQLiteBlobTooBigException
import androidx.sqlite.db.SimpleSQLiteQuery
import app.feature.AppBridge
import app.notebook.filter.NotebookFilterData
import app.notebook.filter.PlaceFilterData
import app.notebook.filter.RuleItem
import com.lp.diary.time.lock.database.table.Diary
import com.squareup.moshi.Moshi

/**
 * 日记检索SQL构建器
 * 根据筛选条件动态生成SQL
 */
object DiaryQueryBuilder {

    // 精简查询列：不加载正文，草稿只标记是否存在
    const val LITE_DIARY_COLUMNS = "\n" +
        "    id,\n" +
        "    uuid,\n" +
        "    title,\n" +
        "    substr(smallContent, 1, 30000) AS smallContent,\n" +
        "    CASE WHEN draftContent = '' THEN '' ELSE '__LOCKTIME_DRAFT_PRESENT__' END AS draftContent,\n" +
        "    '__LOCKTIME_CONTENT_NOT_LOADED__' AS richContent,\n" +
        "    createTime,\n" +
        "    lastUpdateTime,\n" +
        "    showTime,\n" +
        "    globalTextSize,\n" +
        "    globalTextColor,\n" +
        "    globalLineSpaceScale,\n" +
        "    globalTextSpaceScale,\n" +
        "    globalAlignGravity,\n" +
        "    labIds,\n" +
        "    weatherIds,\n" +
        "    moodIds,\n" +
        "    noteBookIds,\n" +
        "    placeIds,\n" +
        "    picNames,\n" +
        "    bgId,\n" +
        "    textNum,\n" +
        "    status,\n" +
        "    pinTime,\n" +
        "    metaUpdateTime,\n" +
        "    favoriteTime,\n" +
        "    favoriteUpdateTime,\n" +
        "    commentsJson,\n" +
        "    commentUpdateTime,\n" +
        "    commentsRef\n"

    /**
     * Moshi String adapter, used only to JSON-escape search terms so they can be matched inside
     * commentsJson.
     */
    private val stringAdapter =
        Moshi.Builder().build().adapter(String::class.java)

    /**
     * 构建日记筛选SQL
     * 
     * @param favoritesOnly 是否只展示收藏
     * @param mode true=And模式, false=Or模式
     * @param pinnedFirst 是否置顶优先排序
     * @param isLite 是否只查询精简列
     */
    fun buildFilterQuery(
        chooseLabList: List<RuleItem>,
        chooseMoodList: List<RuleItem>,
        chooseWeatherList: List<RuleItem>,
        searchContentFilterList: List<RuleItem>,
        chooseDiaryUuidList: List<String>?,
        favoritesOnly: Boolean,
        mode: Boolean,
        pinnedFirst: Boolean,
        isLite: Boolean,
        notebookFilterList: List<RuleItem>,
        placeFilterList: List<RuleItem>
    ): String {
        // Fragments are appended in order and joined with no separator at the end, so each
        // fragment carries its own surrounding spaces.
        val sqlList = mutableListOf<String>()
        // Lite mode selects LITE_DIARY_COLUMNS verbatim; queryDiaries later finds and replaces
        // that exact text, so the two must stay identical.
        val sql = if (isLite) {
            " SELECT $LITE_DIARY_COLUMNS FROM Diary WHERE status == 1 "
        } else {
            " SELECT * FROM Diary WHERE status == 1 "
        }
        sqlList.add(sql)

        // 先收集笔记本筛选条件
        val noBookQueryList = ArrayList<NotebookFilterData>()
        // Items whose data is not NotebookFilterData are skipped without an error.
        for (notebookItem in notebookFilterList) {
            val rd = notebookItem.data
            if (rd is NotebookFilterData) {
                noBookQueryList.add(rd)
            }
        }

        // 构建笔记本SQL条件
        val bookList = noBookQueryList.map { book ->
            if (book.unfiled) {
                // 未归档笔记：noteBookIds 为空或空字符串
                "COALESCE(noteBookIds, '') = ''"
            } else {
                // 精确匹配：处理ID位置的所有情况
                // 在noteBookIds前后添加'_'分隔符，然后精确查找'_id_'
                
                val searchPattern = quoteSql("_" + book.notebookId + "_")
                "instr('_' || COALESCE(noteBookIds, '') || '_', $searchPattern) > 0"
            }
        }
        // Each id is wrapped in '_' on both sides, as is the stored list. For example, id 5
        // against noteBookIds "3_5" searches "_3_5_" for "_5_" and matches, while "15" becomes
        // "_15_" and does not match. distinct removes repeats, so several unfiled items yield one
        // COALESCE check.
        val noBookSqlList: List<String> = bookList.distinct()

        // Places use the same '_'-wrapping match as notebooks. isUnlocated matches rows whose
        // placeIds is null or empty.
        val noPlaceFilterList = placeFilterList.mapNotNull { it.data as? PlaceFilterData }
        val placeQueryList = noPlaceFilterList.map { place ->
            if (place.isUnlocated) {
                "COALESCE(placeIds, '') = ''"
            } else {
                val searchPattern = "_${place.id}_"
                "instr('_' || COALESCE(placeIds, '') || '_', ${quoteSql(searchPattern)}) > 0"
            }
        }
        val noPlaceSqlList: List<String> = placeQueryList.distinct()

        // 是否可以加入or
        var canOr = false
        // canOr records whether the outer " AND (" is open. The first non-empty group opens it,
        // each later group is preceded by joinString, and the single " ) " near the end closes it.
        var queryItemString: String

        // 收藏筛选
        if (favoritesOnly) {
            // Favorites opens the outer bracket itself, so in Or mode the later groups are or'ed
            // with favoriteTime > 0. For example, favoritesOnly with one label in Or mode gives "
            // AND ( favoriteTime > 0  or  ( instr(...) > 0 ) ) ".
            canOr = true
            queryItemString = " AND ( favoriteTime > 0 "
            sqlList.add(queryItemString)
        }

        // The same joiner links the groups to each other and the items within each group, so And
        // mode requires every chosen item.
        val joinString = if (mode) {
            " and "
        } else {
            " or "
        }
        // Notebooks come first, then places. Each non-empty list becomes one parenthesized group;
        // an empty list adds nothing.
        for (noBookSqlPartList in listOf(noBookSqlList, noPlaceSqlList)) {
            if (noBookSqlPartList.isEmpty()) {
                continue
            }
            if (!canOr) {
                queryItemString = " AND ("
                sqlList.add(queryItemString)
                canOr = true
            } else {
                sqlList.add(joinString)
            }
            queryItemString = noBookSqlPartList.joinToString(
                joinString,
                " ( ",
                " ) "
            )

            sqlList.add(queryItemString)
        }




        // 标签筛选
        if (chooseLabList.isNotEmpty()) {
            if (!canOr) {
                queryItemString = " AND ("
                sqlList.add(queryItemString)
                canOr = true
            } else {
                sqlList.add(joinString)
            }
            if (chooseLabList.isNotEmpty()) {
                var temp = ""
                for (i in chooseLabList.indices) {
                    // Labels use the '_'-wrapped instr match. quoteSql doubles any single quote in
                    // the id.
                    val newString = "  instr('_' || COALESCE(labIds, '') || '_', ${quoteSql("_${chooseLabList[i].id}_")}) > 0"
                    temp += newString
                    if (i < (chooseLabList.size - 1)) {
                        temp += joinString
                    }
                }
                val tempB = " ( $temp ) "
                sqlList.add(tempB)
            }
        }
        // 心情筛选 - 需要精确匹配moodIds字段
        // moodIds可能是单个值"1"，也可能是复合值"1_2"
        if (chooseMoodList.isNotEmpty()) {
            if (!canOr) {
                queryItemString = " AND ("
                sqlList.add(queryItemString)
                canOr = true
            } else {
                sqlList.add(joinString)
            }
            if (chooseMoodList.isNotEmpty()) {
                var temp = ""
                for (i in chooseMoodList.indices) {
                    val moodId = chooseMoodList[i].id
                    // moodIds holds one id or several ids joined by '_'. The four patterns match
                    // the id alone, at the start, at the end or in the middle, so "1_2" matches 2
                    // but "12" does not match 1: '_' is escaped, as LIKE reads it as a wildcard.
                    // Each id's patterns are grouped, so the and/or between ids applies to whole ids.
                    val newString = "(moodIds = '$moodId' OR moodIds LIKE '$moodId\\_%' ESCAPE '\\' OR moodIds LIKE '%\\_$moodId' ESCAPE '\\' OR moodIds LIKE '%\\_$moodId\\_%' ESCAPE '\\')"
                    temp += newString
                    if (i < (chooseMoodList.size - 1)) {
                        temp += joinString
                    }
                }
                val tempB = " ( $temp ) "
                sqlList.add(tempB)
            }
        }
        // 天气筛选
        if (chooseWeatherList.isNotEmpty()) {
            if (!canOr) {
                queryItemString = " AND ("
                sqlList.add(queryItemString)
                canOr = true
            } else {
                sqlList.add(joinString)
            }
            if (chooseWeatherList.isNotEmpty()) {
                var temp = ""
                for (i in chooseWeatherList.indices) {
                    // Weather ids are matched the same way as labels, against weatherIds.
                    val newString = "  instr('_' || COALESCE(weatherIds, '') || '_', ${quoteSql("_${chooseWeatherList[i].id}_")}) > 0"
                    temp += newString
                    if (i < (chooseWeatherList.size - 1)) {
                        temp += joinString
                    }
                }
                val tempB = " ( $temp ) "
                sqlList.add(tempB)
            }
        }
        // 日记搜索 - 使用REPLACE移除emoji修饰符后比较
        if (searchContentFilterList.isNotEmpty()) {
            // Each rule becomes an OR group over richContent and commentsJson, and rules that
            // produce no SQL are dropped. The outer bracket is opened only if at least one rule
            // remains, so search rules with empty names add nothing.
            val sqlItemList: MutableList<String> = mutableListOf()
            for (contentSearchRule in searchContentFilterList) {
                val sql = buildContentSearchSql(contentSearchRule)
                if (sql.isNotEmpty()) {
                    sqlItemList.add(sql)
                }
            }
            if (sqlItemList.isNotEmpty()) {
                if (!canOr) {
                    queryItemString = " AND ("
                    sqlList.add(queryItemString)
                    canOr = true
                } else {
                    sqlList.add(joinString)
                }
                val tempS = sqlItemList.joinToString(
                    joinString
                )
                val tempB = " ( $tempS ) "
                sqlList.add(tempB)

            }
        }


        // 日记内容选择
        chooseDiaryUuidList?.let {
            // A null list and an empty list both add no condition. Each uuid is matched as a
            // substring through LIKE.
            if (it.isNotEmpty()) {
                if (!canOr) {
                    queryItemString = " AND ("
                    sqlList.add(queryItemString)
                    canOr = true
                } else {
                    sqlList.add(joinString)
                }
                if (it.isNotEmpty()) {
                    var temp = ""
                    for (i in it.indices) {
                        val newString = "  uuid Like '%${it[i]}%'"
                        temp += newString
                        if (i < (it.size - 1)) {
                            temp += joinString
                        }
                    }
                    val tempB = " ( $temp ) "
                    sqlList.add(tempB)
                }
            }
        }

        // Closes the outer bracket opened by whichever group came first; without any filter, only
        // the status check applies.
        if (canOr) {
            sqlList.add(" ) ")
        }

        // 排序：置顶>日期 或 仅按日期
        sqlList.add(
            if (pinnedFirst) {
                "  ORDER BY pinTime DESC, showTime DESC "
            } else {
                "  ORDER BY showTime DESC "
            }
        )
        val sql2 = sqlList.joinToString("")
        val cla = Thread.currentThread().name
        val str = "filterDiary:$sql2"
        com.tencent.mm.opensdk.modelbiz.a_2.s(cla, ":", str, "MyRawSql")
        return sql2

    }

    /**
     * 构建日记搜索SQL条件
     * 为emoji字符添加修饰符变体，兼容iOS/Android/Mac等不同系统的emoji表示
     *
     * @param contentSearchRule 搜索规则
     * @return 对 richContent 与 commentsJson 的 OR 条件，无搜索词时为空字符串
     */
    private fun buildContentSearchSql(contentSearchRule: RuleItem): String {
        // The term is lowercased because every expression compares against LOWER(column).
        val searchContent = contentSearchRule.name.lowercase()
        val alternativeTerms = linkedSetOf<String>()

        if (searchContent.isNotEmpty()) {
            alternativeTerms.add(searchContent)
        }

        // baseTerm drops the variation selectors U+FE0E and U+FE0F, so a term typed with or
        // without them also matches the bare form.
        val baseTerm = StringBuilder().apply {
            for (ch in searchContent) {
                if (ch == '\uFE0E' || ch == '\uFE0F') continue
                append(ch)
            }
        }.toString()

        if (baseTerm.isNotEmpty()) {
            alternativeTerms.add(baseTerm)
        }

        val selectorMatrix = linkedSetOf<String>()
        var index = 0
        while (index < baseTerm.length) {
            val codePoint = baseTerm.codePointAt(index)
            if (codePoint in 0x203C until 0x329A) {
                val emoji = String(Character.toChars(codePoint))
                val prefix = baseTerm.substring(0, index)
                val suffix = baseTerm.substring(index + Character.charCount(codePoint))
                selectorMatrix.add(prefix + emoji + '\uFE0E' + suffix)
                selectorMatrix.add(prefix + emoji + '\uFE0F' + suffix)
            }
            // Advancing by charCount steps over a surrogate pair as one code point.
            index += Character.charCount(codePoint)
        }

        selectorMatrix.toList().forEach { variant ->
            if (variant.isNotEmpty()) {
                alternativeTerms.add(variant)
            }
        }

        // This also matches text that stores supplementary characters as decimal entities, e.g.
        // "😀" → "&#128512;". BMP characters are left unchanged.
        val entityTerm = searchContent.toHtmlEntities()
        // Both the typed term and baseTerm get an entity form. Terms without surrogate pairs
        // produce a copy that the set drops as a duplicate.
        if (entityTerm.isNotEmpty()) {
            alternativeTerms.add(entityTerm)
        }

        val entityBaseTerm = baseTerm.toHtmlEntities()
        if (entityBaseTerm.isNotEmpty()) {
            alternativeTerms.add(entityBaseTerm)
        }

        // The LinkedHashSet keeps insertion order and removes duplicates. It is empty only when
        // the rule name is empty, which makes the caller skip the rule.
        val termList = alternativeTerms.toList()
        if (termList.isEmpty()) {
            return ""
        }

        // Each term becomes a substring LIKE against the processed, lowercased richContent.
        val contentExpressions = termList.map { term ->
            "${buildSearchExpression(term, "richContent")} Like ${quoteSql("%$term%")}"
        }

        // 评论以JSON保存，额外匹配JSON转义后（去掉首尾引号）的搜索词
        val commentTerms = ArrayList<String>()
        for (term in termList) {
            // toJson returns a quoted JSON string, and the first and last characters are dropped.
            // For example, a"b becomes "a\"b" and then a\"b, which matches how the term is stored
            // inside commentsJson.
            val json = stringAdapter.toJson(term)
            commentTerms.addAll(listOf(term, json.drop(1).dropLast(1)))
        }
        val commentExpressions = commentTerms.distinct().map { term ->
            "${buildSearchExpression(term, "commentsJson")} Like ${quoteSql("%$term%")}"
        }

        // All content and comment expressions for one rule are OR'ed inside one parenthesized
        // group.
        return (contentExpressions + commentExpressions).joinToString(" OR ", " ( ", " ) ")
    }

    /**
     * 生成列的小写表达式；搜索词含emoji时移除其后的肤色/连接符后缀
     */
    private fun buildSearchExpression(searchTerm: String, sqlColumnName: String): String {
        var index = 0
        // Entity-form terms get entity suffixes (skin tones, the &#8205; joiner, and
        // selector-plus-joiner pairs) as well as the raw joiner characters.
        if (searchTerm.startsWith("&#")) {
            val htmlEntityEmojis = listOf(
                0x1F3FB, 0x1F3FC, 0x1F3FD, 0x1F3FE, 0x1F3FF
            ).map { "&#${it};" }
            val possibleSuffixes = htmlEntityEmojis + listOf("&#8205;", "&#65038;&#8205;", "&#65039;&#8205;") + getSkinToneJoiners()

            var sql = "LOWER($sqlColumnName)"
            // Each suffix wraps the previous expression in another REPLACE. Occurrences of the
            // term followed by a skin tone or joiner are therefore deleted before the LIKE, so
            // only standalone occurrences of the term match.
            possibleSuffixes.forEach { suffix ->
                sql = "REPLACE($sql, ${quoteSql(searchTerm + suffix)}, '')"
            }
            return sql
        }
        while (index < searchTerm.length) {
            val codePoint = searchTerm.codePointAt(index)
            // The first code point in either emoji range, or a variation selector, triggers the
            // REPLACE chain. Terms with none of these compare against plain LOWER(column).
            if (codePoint in 0x1F000 until 0x1FB00 || (codePoint in 0x203C until 0x329A) || codePoint == 0xFE0E || codePoint == 0xFE0F) {
                // 含emoji
                val skinToneJoiners: List<String> = getSkinToneJoiners()

                val possibleSuffixes = skinToneJoiners
                var sql = "LOWER($sqlColumnName)"
                possibleSuffixes.forEach { suffix ->
                    sql = "REPLACE($sql, ${quoteSql(searchTerm + suffix)}, '')"
                }
                return sql
            }
            index += Character.charCount(codePoint)
        }
        return "LOWER($sqlColumnName)"
    }

    /**
     * 查询日记
     */
    fun queryDiaries(
        tagFilterList: List<RuleItem>,
        moodFilterList: List<RuleItem>,
        weatherFilterList: List<RuleItem>,
        searchContentFilters: List<RuleItem>,
        chooseDiaryUuidList: List<String>? = null,
        favoritesOnly: Boolean,
        mode: Boolean,
        isLite: Boolean = false,
        useNoteBook: Boolean = false,
        notebookFilterList: List<RuleItem> = emptyList(),
        placeFilterList: List<RuleItem> = emptyList()
    ): ArrayList<Diary> {
        // pinnedFirst is always false here. Lite columns are forced when useNoteBook is set, so
        // the replace below can find the exact lite column text.
        val sql = buildFilterQuery(
            tagFilterList,
            moodFilterList,
            weatherFilterList,
            searchContentFilters,
            chooseDiaryUuidList,
            favoritesOnly,
            mode,
            false,
            isLite || useNoteBook,
            notebookFilterList,
            placeFilterList
        )
        // The notebook projection replaces the lite column list; this replace relies on the string
        // appearing verbatim in the SELECT.
        val sql2 = if (useNoteBook) {
            sql.replace(
                LITE_DIARY_COLUMNS,
                SQLiteUtils.noteBookColumnProjection,
            )
        } else {
            sql
        }

        val appDatabase = AppBridge.getDatabase()
        val diaryDao = appDatabase.diaryDao()
        try {
            return diaryDao.queryDiaries(SimpleSQLiteQuery(sql2))
        } catch (e: SQLiteBlobTooBigException) {
            val fallbackSql = buildFilterQuery(
                tagFilterList,
                moodFilterList,
                weatherFilterList,
                searchContentFilters,
                chooseDiaryUuidList,
                favoritesOnly,
                mode,
                false,
                true,
                notebookFilterList,
                placeFilterList
            )
            val fallbackSql2 = if (useNoteBook) {
                fallbackSql.replace(
                    LITE_DIARY_COLUMNS,
                    SQLiteUtils.noteBookColumnProjection,
                )
            } else {
                fallbackSql
            }
            val diaryList = diaryDao.queryDiaries(SimpleSQLiteQuery(fallbackSql2))
            // Callers that asked for lite or notebook rows get the lite results as they are.
            if (isLite || useNoteBook) {
                return diaryList
            }
            val fullDiaryList = ArrayList<Diary>()
            // Full rows are reloaded one DAO call per diary. Diaries with a null id or no row from
            // queryDiaryIsExit are dropped, while order is kept.
            diaryList.forEach { diary ->
                val fullDiary = diary.id?.toInt()?.let {
                    diaryDao.queryDiaryIsExit(it)
                }
                if (fullDiary != null) {
                    fullDiaryList.add(fullDiary)
                }
            }
            return fullDiaryList
        }
    }

    private fun getSkinToneJoiners(): List<String> {
        // These are the five skin-tone modifiers, followed by the ZWJ and selector-plus-ZWJ
        // suffixes that buildSearchExpression strips.
        val skinTones = (0x1F3FB..0x1F3FF).map { String(Character.toChars(it)) }

        val possibleSuffixes = skinTones + listOf(
            "\u200D",
            "\uFE0E\u200D",    // VS15 + ZWJ
            "\uFE0F\u200D"     // VS16 + ZWJ
        )
        return possibleSuffixes
    }

    private fun quoteSql(value: String): String {
        // Doubling single quotes keeps the value inside one SQL literal; for example, O'Neil
        // becomes 'O''Neil'.
        return "'" + value.replace("'", "''") + "'"
    }

    // 将代理对字符转为HTML数字实体，如 &#128512;
    private fun String.toHtmlEntities(): String {
        val builder = StringBuilder()
        var i = 0
        while (i < length) {
            val ch = this[i]
            // Only a valid high/low surrogate pair becomes &#codepoint;. BMP characters and
            // unpaired surrogates are copied unchanged.
            if (Character.isHighSurrogate(ch)) {
                val next = i + 1
                if (next < length && Character.isLowSurrogate(this[next])) {
                    val codePoint = Character.toCodePoint(ch, this[next])
                    builder.append("&#")
                    builder.append(codePoint)
                    builder.append(";")
                    i += 2
                    continue
                }
            }
            builder.append(ch)
            i++
        }
        return builder.toString()
    }
}
