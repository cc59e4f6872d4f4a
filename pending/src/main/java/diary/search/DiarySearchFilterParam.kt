package diary.search

//日志过滤器
data class DiarySearchFilterParam(
    val tagFilterList: MutableList<TagEntity> = mutableListOf(),
    val weatherFilterList: MutableList<WeatherEnum> = mutableListOf(),
    val moodFilterList: MutableList<MoodEnum> = mutableListOf(),
    val keywordsFilterList: MutableList<String> = mutableListOf(),
    var minTime: Long? = null,
    var maxTime: Long? = null,
    var limitUUIDList: List<String>? = null,
    val isFullMatch: Boolean = false,
    val onlyFavorite: Boolean = false,
    val notebookFilterList: List<LocalNotebook> = emptyList(),
    val placeFilterList: List<SimpleDiaryAddressData> = emptyList(),
) {
    fun isEmpty(): Boolean {
        return tagFilterList.isEmpty() && weatherFilterList.isEmpty() && moodFilterList.isEmpty() && keywordsFilterList.isEmpty()
                && limitUUIDList.isNullOrEmpty() && !onlyFavorite
                && notebookFilterList.isEmpty()
                && placeFilterList.isEmpty()
    }
}
