package app.notebook

import app.bridge2.DiaryDaoImpl
import app.diary.content.DiarySyncRepository
import app.diary.content.DiarySyncTransform
import com.lp.diary.time.lock.feature.location.LocationNameResult
import com.lp.diary.time.lock.feature.location.LocationRepository
import com.lp.diary.time.lock.feature.location.LocationSelection
import com.lp.diary.time.lock.feature.location.LocationSnapshot
import com.lp.diary.time.lock.feature.location.NamedPlace
import java.util.concurrent.Callable

/** Adds or removes one notebook id on the given diaries and returns the uuids that changed. */
class DiaryNotebookTask(
    private val repo: NotebookRepository, private val notebookId: String,
    private val diaryIds: Collection<String>, private val addTarget: Boolean,
) : Callable<List<String>> {

    override fun call(): List<String> {
        val db = repo.database
        val target = db.dataHolder().getNoteBook(notebookId)
        check(target != null && target.status == 1) {
            "notebook-unavailable"
        }
        val dao = db.diaryDao()
        val wanted = diaryIds.toSet()
        val changed = (dao as DiaryDaoImpl).activeDiariesDesc
            .asSequence()
            .filter { it.uuid in wanted }
            .distinctBy { it.uuid }
            .mapNotNull { diary ->
                val ids = diary.noteBookIds.split('_')
                    .filter { it.isNotBlank() }
                val has = notebookId in ids
                if (has == addTarget) return@mapNotNull null

                val updated =
                    if (addTarget) (ids + notebookId).distinct()
                    else ids.filterNot { it == notebookId }
                DiarySyncRepository(db).runOnDiary(diary.uuid, DiarySyncTransform(updated, 0))
                diary.uuid
            }
            .toMutableList<String>()
        return changed
    }
}

/** Resolves a named place for a location selection, looking up candidates when needed. */
class LocationNameTask(
    private val selection: LocationSelection?,
    private val repository: LocationRepository,
    private val refreshUnnamed: Boolean,
    private val snapshot: LocationSnapshot?,
) : Callable<LocationNameResult> {

    override fun call(): LocationNameResult {
        val placeId = selection?.placeId
        val place: NamedPlace? =
            if (selection != null && placeId != null) repository.database.locationDao().findById(placeId)
            else null
        // A stored place is looked up again only when it is not pinned and its label is still blank.
        val needsLookup = refreshUnnamed && place != null && !place.pinned && place.label.isBlank()
        if (selection != null) {
            val storedId = selection.placeId
            if (storedId == null || needsLookup) {
                val candidates = repository.searchPlaces(
                    selection.label ?: "",
                    storedId,
                    snapshot ?: selection.snapshot,
                )
                when (candidates.size) {
                    0 -> return LocationNameResult(selection)
                    1 -> {
                        val only = candidates.first()
                        return LocationNameResult(LocationSelection(only.id, only.name, only.snapshot))
                    }
                    else -> return LocationNameResult(matches = candidates)
                }
            }
        }
        return LocationNameResult(selection)
    }
}

/* The names LocationNameTask reads, on the location types' own fields. */
private val LocationSelection.placeId: String? get() = placeUuid
private val LocationSelection.label: String? get() = name
private val LocationSelection.snapshot: LocationSnapshot get() = position
private val NamedPlace.id: String get() = placeUuid
private val NamedPlace.snapshot: LocationSnapshot get() = position
/** The user's own name for the place; blank when it only has an address. */
private val NamedPlace.label: String get() = name.orEmpty()
/** A place the user named is kept as it is. */
private val NamedPlace.pinned: Boolean get() = !name.isNullOrBlank()

private fun LocationRepository.searchPlaces(name: String, ignoreUuid: String?, snapshot: LocationSnapshot?): List<NamedPlace> =
    suggestMatches(name, ignoreUuid, snapshot)
