/*
 * Assembles a DiaryRecord for one diary. It picks the first matching row with status 1 whose entry
 * NotebookUtils reports present, then copies its header fields. It loads the body from local files
 * and joins the weather and mood id lists through NotebookUtils.joinSegments, stamping the
 * device's default time zone id. The whole read is synchronous; DiaryRecordFetcher runs it on the
 * IO dispatcher.
 */
package app.notebook

import app.bridge2.DiaryRepository
import app.diary.sync.LocalFileHelper
import app.feature.AppBridge
import app.notebook.ui.FunctionReferenceAdapter
import mood.loader.MoodLoaderManager
import notebook.DiaryRecord
import notebook.YourDiaryHeader
import weather.WeatherCatalog
import java.util.TimeZone

class DiaryRecordLoader(private val notebookId: String) {

    fun load(): DiaryRecord {
        val diaryDao = AppBridge.getDatabase().diaryDao()
        // When no row matches, the load ends with IllegalArgumentException rather than a null
        // record.
        val diary = (DiaryRepository.findDiaries(diaryDao, notebookId).find {
            it.status == 1 && NotebookUtils.isEntryPresent(
                it.lastUpdateTime, it.uuid
            )
        }
            ?: throw IllegalArgumentException("Required value was null."))
        // The header repeats the row's stored fields in constructor order, including both update
        // times.
        val diaryHeader = YourDiaryHeader(
            diary.uuid,
            diary.title,
            diary.getNoteBookIds(),
            diary.showTime,
            diary.createTime,
            diary.lastUpdateTime,
            diary.status,
            diary.metaUpdateTime
        )
        val loadDiaryContent = LocalFileHelper.loadDiaryContent(diary, notebookId)
        val smallContent = diary.getSmallContent()
        val picNames = diary.getPicNames()
        val weatherIds = diary.getWeatherIds()
        // Naming the object forces its initialization before the weather ids are joined;
        // MoodLoaderManager is touched the same way below.
        WeatherCatalog
        val joinSegments =
            NotebookUtils.joinSegments(weatherIds, FunctionReferenceAdapter(3))
        val moodIds = diary.getMoodIds()
        MoodLoaderManager
        return DiaryRecord(
            diaryHeader,
            loadDiaryContent,
            smallContent,
            picNames,
            joinSegments,
            NotebookUtils.joinSegments(
                moodIds,
                FunctionReferenceAdapter(4)
            ),
            TimeZone.getDefault().id
        )
    }
}

/* The diary's stored id lists and texts, read as the loader names them. */
private fun com.lp.diary.time.lock.database.table.Diary.getNoteBookIds(): String = noteBookIds
private fun com.lp.diary.time.lock.database.table.Diary.getSmallContent() = smallContent
private fun com.lp.diary.time.lock.database.table.Diary.getPicNames() = picNames
private fun com.lp.diary.time.lock.database.table.Diary.getWeatherIds() = weatherIds
private fun com.lp.diary.time.lock.database.table.Diary.getMoodIds() = moodIds
