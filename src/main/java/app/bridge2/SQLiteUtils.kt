package app.bridge2

import com.lp.diary.time.lock.database.table.Diary

/**
 * Column lists shared by the diary queries. [DiaryQueryBuilder] swaps [noteBookColumnProjection]
 * in for its summary columns when a notebook is rendered: the same columns, except that the rich
 * content is loaded, since the notebook pages are drawn from it.
 */
object SQLiteUtils {
    @JvmField
    val noteBookColumnProjection: String = DiaryQueryBuilder.LITE_DIARY_COLUMNS.replace(
        "'${Diary.CONTENT_NOT_LOADED}' AS richContent", "richContent"
    )
}
