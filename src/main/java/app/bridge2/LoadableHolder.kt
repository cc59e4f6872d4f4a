package app.bridge2

import androidx.paging.PagingSource
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.lp.diary.time.lock.database.table.Diary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Pages the Diary rows that [query] selects (the timeline's filtered list) by LIMIT and OFFSET; a
 * page's key is the offset of its first row. A change to any of [tables] invalidates the source,
 * so the pager loads again from a new one.
 */
class LoadableHolder(
    private val dao: DiaryDaoImpl,
    private val query: SupportSQLiteQuery,
    private val database: RoomDatabase,
    tables: Array<String?>,
) : PagingSource<Int, Diary>() {
    private val observer = object : InvalidationTracker.Observer(tables.filterNotNull().toTypedArray()) {
        override fun onInvalidated(tables: Set<String>) {
            invalidate()
        }
    }

    init {
        // Held weakly by the tracker; this source keeps the observer alive as long as it lives.
        database.invalidationTracker.addWeakObserver(observer)
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Diary> = withContext(Dispatchers.IO) {
        try {
            // A prepend loads the rows just before its key; refresh and append start at the key.
            val offset = when (params) {
                is LoadParams.Prepend -> maxOf(0, params.key - params.loadSize)
                else -> params.key ?: 0
            }
            val limit = when (params) {
                is LoadParams.Prepend -> params.key - offset
                else -> params.loadSize
            }
            val argCount = query.argCount
            val page = RoomSQLiteQuery.acquire("SELECT * FROM ( ${query.sql} ) LIMIT ? OFFSET ?", argCount + 2)
            @Suppress("UNCHECKED_CAST")
            val rows = try {
                query.bindTo(page)
                page.bindLong(argCount + 1, limit.toLong())
                page.bindLong(argCount + 2, offset.toLong())
                dao.queryDiaries(page) as List<Diary>
            } finally {
                page.release()
            }
            LoadResult.Page(
                data = rows,
                prevKey = if (offset == 0) null else offset,
                nextKey = if (rows.size < limit) null else offset + rows.size,
            )
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            throw e
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }
}
