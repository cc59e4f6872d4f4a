/*
 * Reads and writes named places through the app database's location DAO and derives the ranked
 * catalog of places that diaries use. A diary refers to its places through a string of ids joined
 * by underscores, and firstSegment takes its first non-blank id as the diary's place.
 * observeCatalog turns DAO change flows into recomputations, which CatalogCollector runs through
 * rankPlaces inside a transaction. Deletion is soft: places keep an isDeleted flag, selection and
 * catalog lookups skip them, and export still includes them. Names pass through validateName
 * before they are stored or matched.
 */
package com.lp.diary.time.lock.feature.location

import com.lp.diary.time.lock.database.AppDatabase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.combine
import app.diary.util2.DiaryUtils
import java.util.concurrent.Callable

class LocationRepository(
    val database: AppDatabase,
) {
    fun findDiarySelection(uuid: String): LocationSelection? {
        val db = database
        val placeIds = db.locationDao().getDiaryPlaceIdsByUuid(uuid)
        // For example, "_a_b" picks "a"; a null or all-blank string gives null and so no
        // selection.
        val diaryFirstPlaceIds = firstSegment(placeIds)
        val allPlaces = db.locationDao().getAllPlaces()
        return findSelectionByUuid(diaryFirstPlaceIds, allPlaces)
    }

    /**
     * The flow is cold, so each collector gets its own combine, and every table change reruns the
     * full ranking. distinctUntilChanged drops results equal to the previous list.
     */
    fun observeCatalog(): Flow<List<UsedPlace>> {
        val db = database
        val placeChanges = db.locationDao().observeDiaryPlaceIds()
        val diaryChanges = db.locationDao().observeDiaryReferences()
        // Any change to either table triggers a fresh ranking
        val changes = combine(placeChanges, diaryChanges) { _, _ -> }
        // Each change tick is handed to CatalogCollector, which reads and ranks on the IO
        // dispatcher and forwards the list to this collector.
        return object : Flow<List<UsedPlace>> {
            override suspend fun collect(collector: FlowCollector<List<UsedPlace>>) {
                changes.collect(CatalogCollector(collector, this@LocationRepository))
            }
        }.distinctUntilChanged()
    }

    /**
     * Reads every stored place and then drops the soft-deleted ones in memory.
     */
    fun getActivePlaces(): List<NamedPlace> {
        val db = database
        val allPlaces = db.locationDao().getAllPlaces()
        return allPlaces.filterNot { place -> place.isDeleted }
    }

    fun findSelection(placeUuid: String): LocationSelection? {
        val db = database
        val allPlaces = db.locationDao().getAllPlaces()
        return findSelectionByUuid(placeUuid, allPlaces)
    }

    /**
     * Excludes placeUuidToIgnore so a place being renamed cannot match itself;
     * DiaryUtils.findPlacesByName does the matching and ordering using the snapshot, which may be
     * null.
     */
    fun suggestMatches(
        name: String,
        placeUuidToIgnore: String?,
        snapshot: LocationSnapshot?,
    ): List<NamedPlace> {
        val db = database
        val activePlaces = db.runInTransaction(Callable { getActivePlaces() })
        val candidates = activePlaces.filterNot { place -> place.placeUuid == placeUuidToIgnore }
        val matched = DiaryUtils.findPlacesByName(name, candidates, snapshot)
        return matched
    }

    /**
     * An empty list returns at once without a query. Otherwise the input order and any duplicates
     * are kept.
     */
    fun filterNotDeleted(ids: List<String>): List<String> {
        if (ids.isEmpty()) {
            return ids
        }
        val deletedPlaceUuids =
            database.locationDao().findDeletedPlaceUuids(ids).toSet()
        val activePlaceUuids = ids.filterNot { placeUuid -> placeUuid in deletedPlaceUuids }
        return activePlaceUuids
    }

    /**
     * Gives the place at [snapshot] the name [searchQuery]. A rename ([allowMatch] with a
     * [targetPlaceUuid] that is still active) writes the new name onto that place, unless other
     * active places already carry it: those come back as matches instead. Otherwise the places
     * matching the name come back as matches, or, with none, an unsaved selection of that name at
     * [snapshot]. [targetQuery] is the target's current name; keeping it writes nothing.
     */
    fun resolveByName(
        snapshot: LocationSnapshot,
        allowMatch: Boolean,
        targetPlaceUuid: String?,
        searchQuery: String,
        targetQuery: String,
    ): LocationNameResult = database.runInTransaction(Callable {
        // An invalid name throws here, inside the transaction, before anything is read or written.
        val name = validateName(searchQuery)
        val dao = database.locationDao()
        val target = if (allowMatch && targetPlaceUuid != null) {
            // An unknown or deleted target counts as no target, so the call falls through to plain
            // matching.
            dao.findPlaceByUuid(targetPlaceUuid)?.takeUnless { it.isDeleted }
        } else {
            null
        }
        if (target != null) {
            // Both sides are trimmed: a target called "Home" with the query " Home " writes
            // nothing and returns the stored name.
            if (name == targetQuery.trim()) {
                return@Callable LocationNameResult(selection = LocationSelection(target.placeUuid, target.name, target.position))
            }
            // Unlike suggestMatches, this is exact equality after trimming stored names, so a
            // stored "Home " clashes with "Home".
            val clashes = getActivePlaces().filter { it.placeUuid != target.placeUuid && it.name?.trim() == name }
            if (clashes.isNotEmpty()) {
                return@Callable LocationNameResult(matches = clashes)
            }
            // The current time marks this copy as newer for the placeUpdateTime comparison in
            // importArchive.
            val renamed = target.copy(name = name, placeUpdateTime = System.currentTimeMillis())
            dao.upsertPlace(renamed)
            return@Callable LocationNameResult(
                selection = LocationSelection(renamed.placeUuid, renamed.name, renamed.position),
                renamed = true,
            )
        }
        // targetPlaceUuid is still excluded here even when allowMatch is false.
        val matches = suggestMatches(name, targetPlaceUuid, snapshot)
        if (matches.isNotEmpty()) {
            LocationNameResult(matches = matches)
        } else {
            // The selection has no place id and nothing is written, so the place exists only in
            // the returned result.
            LocationNameResult(selection = LocationSelection(name = name, position = snapshot))
        }
    })

    /** The active place whose name is exactly [name], or null. */
    fun lookupPlace(name: String): NamedPlace? =
        getActivePlaces().firstOrNull { place -> place.name == name }

    /** Active places whose names match [name], best match first. */
    fun queryPlace(name: String): List<NamedPlace> = suggestMatches(name, null, null)

    /** Marks the place deleted (it stays stored so sync can carry the deletion); unknown ids do nothing. */
    fun deletePlace(placeUuid: String) {
        val dao = database.locationDao()
        val place = dao.findPlaceByUuid(placeUuid) ?: return
        // A fresh placeUpdateTime lets this deleted copy replace older copies when another side
        // imports the archive.
        dao.upsertPlace(place.copy(isDeleted = true, placeUpdateTime = System.currentTimeMillis()))
    }

    /** The diary's place: the first id of [placeIds] looked up among the catalog's places. */
    fun resolveSelection(placeIds: String?, catalog: List<UsedPlace>): LocationSelection? =
        findSelectionByUuid(firstSegment(placeIds), catalog.map { it.place })

    /**
     * Merges a cloud [archive] into the local places: a place missing here is added, and one present
     * on both sides is replaced only when the cloud copy has the later placeUpdateTime.
     */
    fun importArchive(archive: LocationArchive) {
        val dao = database.locationDao()
        for (remote in archive.places) {
            val local = dao.findPlaceByUuid(remote.placeUuid)
            // Equal times keep the local copy: local 100 and remote 100 write nothing. A remote
            // copy that is later and marked deleted marks the local place deleted.
            if (local == null || remote.placeUpdateTime > local.placeUpdateTime) {
                dao.upsertPlace(remote)
            }
        }
    }

    /**
     * Deleted places are exported too, with the default version 1, so deletions reach the other
     * side.
     */
    fun exportArchive(): LocationArchive {
        val allPlaces = database.locationDao().getAllPlaces()
        return LocationArchive(places = allPlaces)
    }

    companion object {
        val lock: Any by lazy { Any() }

        /**
         * Returns the first non-deleted place with this id as a selection. A null id, an unknown
         * id or a deleted place gives null.
         */
        fun findSelectionByUuid(
            placeUuid: String?,
            places: List<NamedPlace>,
        ): LocationSelection? {
            val selectedPlace = placeUuid?.let { selectedUuid ->
                places.find { place -> place.placeUuid == selectedUuid && !place.isDeleted }
            }
            return selectedPlace?.let { place ->
                LocationSelection(
                    placeUuid = place.placeUuid,
                    name = place.name,
                    position = place.position,
                )
            }
        }

        /**
         * "_a_b" gives "a", and "", "__" or null give null. The segment is not trimmed.
         */
        fun firstSegment(value: String?): String? {
            return value?.split("_")?.find { segment -> !segment.isBlank() }
        }

        /**
         * Returns the first value if it is non-blank, otherwise the second if non-blank: (" ",
         * "x") gives "x" and (" ", "") gives null. The returned value is not trimmed.
         */
        fun firstNonBlank(first: String?, second: String?): String? {
            val preferred = first?.takeIf { value -> !value.isBlank() }
            if (preferred != null) {
                return preferred
            }
            return second?.takeIf { value -> !value.isBlank() }
        }

        /**
         * Counts each diary once per place and tracks the latest diary time per place. Deleted
         * places and places no diary refers to are left out. For example, A used by 3 diaries last
         * at 10 and B used by 3 last at 20 ranks B before A.
         */
        fun rankPlaces(
            places: ArrayList<NamedPlace>,
            diaries: ArrayList<LocationDiaryReference>,
        ): List<UsedPlace> {
            val diariesByPlace = LinkedHashMap<String, MutableSet<String>>()
            val lastUsedByPlace = LinkedHashMap<String, Long>()
            for (diary in diaries) {
                // "a_b_a" yields [a, b], so a repeated id does not count a diary twice.
                val placeUuids = diary.placeIds
                    .split("_")
                    .filter { value -> !value.isBlank() }
                    .distinct()
                for (placeUuid in placeUuids) {
                    diariesByPlace
                        .getOrPut(placeUuid) { LinkedHashSet() }
                        .add(diary.uuid)
                    val previousTime = lastUsedByPlace[placeUuid]
                    // Long.MIN_VALUE as the seed means the first diary's time always wins.
                    lastUsedByPlace[placeUuid] = maxOf(previousTime ?: Long.MIN_VALUE, diary.diaryTime)
                }
            }
            return places
                .filterNot { place -> place.isDeleted }
                .mapNotNull { place ->
                    val diaryUuids = diariesByPlace[place.placeUuid] ?: return@mapNotNull null
                    // This cannot fail, because both maps get every place id in the same loop.
                    val lastUsedTime = requireNotNull(lastUsedByPlace[place.placeUuid])
                    UsedPlace(
                        place = place,
                        usageCount = diaryUuids.size,
                        latestDiaryTime = lastUsedTime,
                    )
                }
                // Most used first, then most recently used, then a stable order by id
                .sortedWith(
                    compareByDescending<UsedPlace> { usedPlace -> usedPlace.usageCount }
                        .thenByDescending { usedPlace -> usedPlace.latestDiaryTime }
                        .thenBy { usedPlace -> usedPlace.place.placeUuid },
                )
        }

        /**
         * Trims the name and requires 1 to 60 Unicode code points. A surrogate pair counts once,
         * so 60 emoji pass although their String length is 120. Any other name throws
         * IllegalArgumentException.
         */
        fun validateName(name: String): String {
            val normalizedName = name.trim()
            val codePointCount = normalizedName.codePointCount(0, normalizedName.length)
            val isValidName = if (normalizedName.isNotEmpty()) {
                codePointCount <= 60
            } else {
                false
            }
            require(isValidName)
            return normalizedName
        }
    }
}
