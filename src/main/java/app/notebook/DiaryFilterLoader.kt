/*
 * Gathers the diaries that pass NotebookUtils.isEntryPresent, filters them by the selected tags,
 * moods, weather, keywords and places, and builds the option lists for each filter key. The
 * constructor holds the whole filter state, and one load call reads it. The tag, mood, weather and
 * keyword rules go through the private queryDiaries adapter, while place matching is computed in
 * memory. The two match sets are then combined according to matchAll, and favorites and the
 * shown-time window narrow the result.
 */
package app.notebook

import app.bridge2.DiaryQueryBuilder
import app.feature.AppBridge
import app.notebook.filter.KeywordData
import app.notebook.filter.RuleItem
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity
import mood.loader.MoodLoaderManager
import weather.WeatherCatalog

class DiaryFilterLoader(
    private val activity: NotebookQuickAddActivity,
    private val query: String,
    private val matchAll: Boolean,
    private val selections: Map<String, Set<String>>,
    private val favoritesOnly: Boolean,
    private val suitShowFrom: Long?,
    private val suitShowTo: Long?
) {
    // Turns the selected values for one key into rule items of kind 0.
    private fun buildOptions(key: String, options: Map<String, Set<String>>): List<RuleItem> =
        options[key].orEmpty().map { RuleItem(it, it, 0, it) }

    suspend fun load(): Triple<List<Diary>, List<Diary>, Map<String, List<Option>>> {
            
            
            val allDiaries = AppBridge.getDatabase().diaryDao()
                .activeDiariesDesc
            // distinctBy keeps the first row for each uuid in the order the DAO returns them.
            val present = allDiaries.filter { NotebookUtils.isEntryPresent(it.lastUpdateTime, it.uuid) }
                .distinctBy { it.uuid }
            val presentUuids = present.map { it.uuid }.toSet()
            
            
            val options = selections
            val tagRules = buildOptions("tags", options)
            val moodRules = buildOptions("moods", options)
            val weatherRules = buildOptions("weather", options)
            // Repeated spaces leave empty pieces, so "a  b" splits into "a", "", "b" and the
            // filter keeps two keywords.
            val words = query.split(' ').filter { it.isNotEmpty() }
            val keywordRules = words.map { RuleItem(it, it, 4, KeywordData(it)) }
            // Query results are cut down to presentUuids, so rows that failed the presence check
            // never reach the result.
            val baseMatches = DiaryQueryBuilder.queryDiaries(
                tagRules = tagRules,
                moodRules = moodRules,
                weatherRules = weatherRules,
                keywordRules = keywordRules,
                descending = false,
                matchAll = matchAll
            ).filter { it.uuid in presentUuids }
            
            
            val allUuids = mutableSetOf<String>()
            // placeIds holds uuids joined by '_', so "p1__p2" also yields a blank piece, which the
            // next filter drops.
            present.forEach { allUuids += it.placeIds.split('_') }
            val placeIds = allUuids
                .filter { !it.isBlank() }
                .toSet()
            // Only places that some present diary refers to become options.
            val placeOptions = AppBridge.getDatabase().locationDao()
                .getAllPlaces()
                .filter { it.placeUuid in placeIds }
                .map {
                    Option(it.placeUuid, it.displayName.ifBlank { activity.getString(R.string.location_unnamed) })
                }
            
            
            val tagOptions = AppBridge.getDatabase().entryDao().getAll()
                .map { Option(it.uuid, it.name) }
            val moodOptions = MoodLoaderManager.getMoodsFromCache().map { mood ->
                Option(mood.uuid, mood.name, mood.getCoreAssetPath(true), mood.getColorInt())
            }
            val weatherOptions = WeatherCatalog.createWeatherItems(null).map { weather ->
                Option(weather.id, weather.name, weather.assetPath)
            }
            
            
            val allOptions = mapOf(
                "tags" to tagOptions,
                "moods" to moodOptions,
                "weather" to weatherOptions,
                "places" to placeOptions
            )
            
            
            val selectedPlaceUuids = options["places"].orEmpty()
            // With matchAll, a diary must hold every selected place; otherwise one shared place is
            // enough. For the selection {p1, p2} and placeIds "p1", the AND test fails and the OR
            // test passes. An empty selection makes containsAll true for every diary and the OR
            // loop false for every diary.
            val placeMatches = present.filter {
                val uuids = it.placeIds.split('_').toSet()
                if (matchAll) {
                    uuids.containsAll(selectedPlaceUuids)
                }
                else {
                    for (element in uuids) {
                        if (selectedPlaceUuids.contains(element)) {
                            return@filter true
                        }
                    }
                    false
                }
            }.map { it.uuid }.toSet()
            
            
            // This is true exactly when the query above got at least one tag, mood, weather or
            // keyword rule.
            val hasOtherRules = listOf("tags", "moods", "weather")
                .any { !options[it].isNullOrEmpty() } ||
                    query.split(' ').any { it.isNotEmpty() }
            
            // With "match any" and selected places, diaries at those places are added to the other matches.
            val base = if (matchAll || selectedPlaceUuids.isEmpty()) {
                // With no places selected, baseMatches passes unchanged; under matchAll, it is
                // intersected with placeMatches.
                baseMatches.filter { selectedPlaceUuids.isEmpty() || it.uuid in placeMatches }
            } else {
                // If only places are selected, baseMatches is not added, and the result is the
                // place matches alone.
                val placeOnly = if (hasOtherRules) baseMatches else emptyList()
                placeOnly + present.filter { it.uuid in placeMatches }
            }
            
            
            // The window includes suitShowFrom and excludes suitShowTo, and a positive
            // favoriteTime counts as a favorite. distinctBy removes diaries that appear in both
            // lists joined above.
            val items = base.filter {
                (!favoritesOnly || it.favoriteTime > 0L) &&
                (suitShowFrom == null || it.suitShowTime >= suitShowFrom) &&
                (suitShowTo == null || it.suitShowTime < suitShowTo)
            }.distinctBy { it.uuid }
            
            return Triple(present, items, allOptions)
    }
}

/**
 * The filter query under the loader's names: [matchAll] joins the rules with AND, and the rows
 * are ordered by their shown time, newest first when [descending].
 */
private fun DiaryQueryBuilder.queryDiaries(
    tagRules: List<RuleItem>,
    moodRules: List<RuleItem>,
    weatherRules: List<RuleItem>,
    keywordRules: List<RuleItem>,
    descending: Boolean,
    matchAll: Boolean,
): List<Diary> {
    // favoritesOnly is fixed to false here because load applies the favorites filter itself.
    val rows = queryDiaries(
        tagFilterList = tagRules,
        moodFilterList = moodRules,
        weatherFilterList = weatherRules,
        searchContentFilters = keywordRules,
        favoritesOnly = false,
        mode = matchAll,
    )
    return if (descending) rows.sortedByDescending { it.showTime } else rows.sortedBy { it.showTime }
}
