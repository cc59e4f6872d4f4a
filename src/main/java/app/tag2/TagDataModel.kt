/*
 * Holds a diary entry's weather, mood, lab and notebook tags as underscore-joined id strings.
 * resolveTags turns an id list into that string plus id/name pairs for display. Lab names come
 * from labMap, so updateLabMap must run before lab ids can resolve. Each setter stores the string
 * and posts the pairs to a LiveData on the given view model or, failing that, on a shared one.
 */
package app.tag2

import app.ad.DiaryEditorViewModel
import app.common.AppUtils
import app.common2.ValueProvider
import app.diary.model.TagLab
import app.tagtask.Id2NameShowData
import com.lp.diary.time.lock.feature.tag.TagType
import mood.loader.MoodLoaderManager
import weather.WeatherCatalog

data class TagDataModel(
    var weather: String = "",
    var mood: String = "",
    var lab: String = "",
    var noteBook: String = ""
) {
    companion object {
        val valueProvider = ValueProvider(kind = 15)
    }

    /**
     * Keyed by lab name with the uuid as value, so resolving an id scans the values.
     */
    val labMap = mutableMapOf<String, String>()

    fun resolveTags(
        ids: List<String>,
        type: TagType
    ): Pair<String, ArrayList<Id2NameShowData>> {
        val valueBuilder = StringBuilder()

        val resultList = ArrayList<Id2NameShowData>()

        // Example: ids ["a","b"] give "a_b". Each id enters the string even when no name is found,
        // but only named ids enter the list.
        ids.forEach { id ->
            if (valueBuilder.isNotEmpty()) {
                valueBuilder.append("_")
            }
            valueBuilder.append(id)

            val name = when (type) {
                // If several names map to the same uuid, the first entry found wins.
                TagType.LAB -> labMap.entries.find { it.value == id }?.key
                TagType.MOOD -> MoodLoaderManager.getMoodNameById(id)
                TagType.WEATHER -> WeatherCatalog.getLabelFor(id)
            }

            name?.let { resultList.add(Id2NameShowData(id, it)) }
        }
        return valueBuilder.toString() to resultList
    }

    fun updateLabMap(data: List<TagLab>) {
        labMap.clear()

        data.forEach {
            // A repeated name overwrites the earlier uuid.
            labMap[ it.name] = it.uuid
        }
    }

    fun setMoodIds(
        ids: ArrayList<String>,
        diaryEditorViewModel: DiaryEditorViewModel? = null
    ) {
        val pair = resolveTags(ids, TagType.MOOD)
        // The field is set even when no view model is available to receive the names.
        mood = pair.first
        (diaryEditorViewModel ?: AppUtils.sharedHelper?.model)?.navigateBackLiveData?.postValue(
            pair.second
        )
    }

    fun setLabIds(
        ids: List<String>,
        diaryEditorViewModel: DiaryEditorViewModel? = null
    ) {
        val pair = resolveTags(ids, TagType.LAB)
        // Lab names go to saveResultLiveData, while mood uses navigateBackLiveData and weather
        // toastMessageLiveData.
        lab = pair.first
        (diaryEditorViewModel ?: AppUtils.sharedHelper?.model)?.saveResultLiveData?.postValue(pair.second)
    }

    fun setWeatherIds(
        ids: ArrayList<String>,
        diaryEditorViewModel: DiaryEditorViewModel? = null
    ) {
        val pair = resolveTags(ids, TagType.WEATHER)
        weather = pair.first
        (diaryEditorViewModel ?: AppUtils.sharedHelper?.model)?.let {
            it.toastMessageLiveData?.postValue( pair.second )
        }
    }

}
