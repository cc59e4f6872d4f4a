/*
 * Produces location lists, choosing its work by kind. Kind 0 runs a kind-1 loader inside a
 * database transaction to get a list of used places. It indexes that list by place UUID and sorts
 * the repository's active places with comparators that consult the index. Any other kind reads all
 * places and their references through the DAO and passes both to rankPlaces.
 */
package com.lp.diary.time.lock.feature.location;

import app.callbacks2.MultiKeyComparator;
import app.dialog2.TieBreakComparator;


import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class LocationListLoader implements Callable<Object> {
    public final int kind;
    public final LocationRepository repository;

    public LocationListLoader(LocationRepository locationRepository, int i) {
        this.kind = i;
        this.repository = locationRepository;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0 -> {
                LocationRepository repository = this.repository;
                // Reuses this class with kind 1 so that the reads feeding rankPlaces happen in one
                // transaction. The result is cast to a list of UsedPlace.
                List<UsedPlace> usedPlaces = (List) repository.database.callInTransaction(new LocationListLoader(repository, 1));
                int capacity = kotlin.collections.MapsKt.mapCapacity(kotlin.collections.CollectionsKt.collectionSizeOrDefault(usedPlaces, 10));
                // The size is derived from the list length so the map fills without rehashing, and
                // it never drops below 16.
                if (capacity < 16) {
                    capacity = 16;
                }
                Map linkedHashMap = new LinkedHashMap(capacity);
                // Insertion order follows the list, and a repeated UUID keeps the last entry.
                for (UsedPlace usedPlace : usedPlaces) {
                    linkedHashMap.put(usedPlace.place.placeUuid, usedPlace);
                }
                return kotlin.collections.CollectionsKt.sortedWith(repository.getActivePlaces(), new TieBreakComparator(19, new MultiKeyComparator(new TieBreakComparator(18, linkedHashMap), linkedHashMap, 2)));
            }
            default -> {
                LocationRepository repository2 = this.repository;
                return LocationRepository.rankPlaces(repository2.database.locationDao().getAllPlaces(), repository2.database.locationDao().getPlaceReferences());
            }
        }
    }
}
