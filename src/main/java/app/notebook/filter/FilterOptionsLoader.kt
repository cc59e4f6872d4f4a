/*
 * Gathers the data behind a filter list in one suspend call: the selectable items for the view's
 * kind, a search key per place, and the set of item ids each diary references. Places come from
 * the location repository's catalog after a fixed unlocated entry. Moods come from the mood table,
 * weather from WeatherCatalog, and any other kind from entryDao. Diary summaries are read only
 * when hasSelectAllItem is set; otherwise the third list is empty.
 */
package app.notebook.filter

import com.lp.diary.time.lock.feature.filter.AttributeFilterSelectionView
import app.feature.AppBridge
import app.mood.MoodData
import app.text.normalized
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.filter.AttributeFilterSelectionView.Kind
import com.lp.diary.time.lock.feature.location.LocationRepository
import mood.loader.MoodLoaderManager
import weather.WeatherCatalog
import kotlinx.coroutines.flow.first

/** 日记筛选列表数据加载器 */
internal class FilterOptionsLoader(
    private val filterView: AttributeFilterSelectionView
) {
    /**
     * The result is, in order, the items, a map from placeUuid to normalized search text, and one
     * id set per diary. Summaries are deduplicated by uuid, so each diary contributes a single
     * set.
     */
    suspend fun load(): Triple<List<RuleItem>, Map<String, String>, List<Set<String>>> {
        val database = AppBridge.getDatabase()
        val rows = if (filterView.hasSelectAllItem) database.diaryDao()
            .getAllSummaries().distinctBy { it.uuid } else emptyList()
        val placeSearchKeys = LinkedHashMap<String, String>()
        val items = buildList {
            // The unlocated entry goes first, with a fixed id and its isUnlocated flag set to
            // true.
            if (filterView.kind == Kind.PLACE) {
                val label = filterView.context.getString(R.string.unlocated_places)
                add(
                    RuleItem(
                        label,
                        "place-filter-unlocated",
                        7,
                        PlaceFilterData(
                            "place-filter-unlocated",
                            label,
                            true
                        )
                    )
                )
                addAll(
                    locator.ServiceLocator.locationRepository().observeCatalog().first().map {
                        val place = it.place
                        // The key joins the display name and the formatted address (empty when
                        // null) with a space, then normalizes the result, so a blank name still
                        // contributes its address. The LinkedHashMap keeps catalog order, and a
                        // repeated uuid overwrites its earlier key.
                        placeSearchKeys[place.placeUuid] =
                            "${place.displayName} ${it.place.position.formattedAddress.orEmpty()}".normalized()
                        // A blank display name falls back to a string resource, used for both the
                        // row title and the PlaceFilterData name.
                        val name = if (place.displayName.isBlank()) filterView.context.getString(2131952821)
                            else place.displayName
                        RuleItem(
                            name,
                            place.placeUuid,
                            7,
                            PlaceFilterData(
                                place.placeUuid,
                                name,
                                false
                            )
                        )
                    }
                )
            } else when (filterView.kind) {
                // Each mood row is first turned into MoodData, so the item's data is a MoodData
                // that the adapter renders as a bitmap.
                Kind.MOOD -> addAll(
                    database.moodDataAccess().loadAllMoods().map { info ->
                        MoodData(
                            info.uuid,
                            info.getDisplayName(filterView.context),
                            info.coreFileName,
                            MoodLoaderManager.fillFaceIcon,
                            MoodLoaderManager.strokeFaceIcon,
                            info.score,
                            info.moodColor
                        )
                    }.map {
                        RuleItem(it.name, it.uuid, 2, it)
                    }
                )
                Kind.WEATHER -> addAll(
                    WeatherCatalog.createWeatherItems(filterView.context).map {
                        RuleItem(
                            it.name,
                            it.id,
                            3, it
                        )
                    }
                )
                else -> addAll(
                    database.entryDao().getAll()
                        .map { RuleItem(it.name, it.uuid, 1, it) }
                )
            }
        }
        // Diaries store ids joined by '_', and empty pieces are dropped, so "a__b_" gives {a, b}
        // and an empty string gives an empty set. Places read placeIds; every other kind reads
        // labIds.
        val itemIdsByDiary = rows.map { row ->
            (
                if (filterView.kind == Kind.PLACE)
                    row.placeIds.split('_').filterNot { it.isEmpty() }
                else row.labIds.split('_').filterNot { it.isEmpty() }
            ).toSet()
        }
        return Triple(items, placeSearchKeys, itemIdsByDiary)
    }
}
