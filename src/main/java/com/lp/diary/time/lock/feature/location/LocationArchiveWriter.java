/*
 * Writes a location archive into the app database in one of two modes chosen by kind. Kind 0
 * replaces: it empties the places table with the DAO's shared clear statement, then upserts every
 * archived place. Any other kind merges: it loads the stored places into a map keyed by place UUID
 * and upserts only the archived places that win against the stored copy. Both modes end by running
 * a BackupFlow built with this repository inside a database transaction.
 */
package com.lp.diary.time.lock.feature.location;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.util3.BackupFlow;


import com.lp.diary.time.lock.database.AppDatabase;
import com.lp.diary.time.lock.feature.sync.CloudSyncJson;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocationArchiveWriter implements Runnable {
    public final int kind;
    public final LocationRepository repository;
    public final LocationArchive archive;

    public LocationArchiveWriter(LocationRepository locationRepository, LocationArchive locationArchive, int i) {
        this.kind = i;
        this.repository = locationRepository;
        this.archive = locationArchive;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0 -> {
                LocationRepository repository = this.repository;
                AppDatabase database = repository.getDatabase();
                DiaryDao dao = database.locationDao();
                RoomDatabase databaseHolder = dao.database;
                // Room throws here when called on the main thread, so run must execute on a
                // background thread.
                databaseHolder.assertNotMainThread();
                SharedSQLiteStatement statementHolder = dao.clearPlacesStatement;
                // The shared statement is released in the outer finally even when the transaction
                // fails, so it stays usable for later callers.
                SupportSQLiteStatement statement = statementHolder.acquire();
                try {
                    databaseHolder.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        // Without this mark, endTransaction rolls the delete back.
                        databaseHolder.setTransactionSuccessful();
                    } finally {
                        databaseHolder.endTransaction();
                    }
                } finally {
                    statementHolder.release(statement);
                }
                LocationArchive locationArchive = this.archive;
                DiaryDao archiveDao = database.locationDao();
                Iterator iterator = locationArchive.getPlaces().iterator();
                while (iterator.hasNext()) {
                    archiveDao.upsertPlace((NamedPlace) iterator.next());
                }
                database.runInTransaction(new BackupFlow(1, repository, false));
            }
            default -> {
                LocationRepository repository = this.repository;
                AppDatabase database = repository.getDatabase();
                List<NamedPlace> places = database.locationDao().getAllPlaces();
                int capacity = kotlin.collections.MapsKt.mapCapacity(kotlin.collections.CollectionsKt.collectionSizeOrDefault(places, 10));
                if (capacity < 16) {
                    capacity = 16;
                }
                // Sized from the place count so the map fills without rehashing, with 16 as the
                // floor.
                Map linkedHashMap = new LinkedHashMap(capacity);
                for (NamedPlace namedPlace : places) {
                    linkedHashMap.put(namedPlace.placeUuid, namedPlace);
                }
                // A mutable copy lets accepted archive entries replace stored ones as the loop
                // runs.
                Map placesByUuid = kotlin.collections.MapsKt.toMutableMap(linkedHashMap);
                for (NamedPlace namedPlace2 : (List<NamedPlace>) this.archive.getPlaces()) {
                    NamedPlace namedPlace3 = (NamedPlace) placesByUuid.get(namedPlace2.placeUuid);
                    // A UUID with no stored place is always upserted.
                    if (namedPlace3 != null) {
                        boolean incomingDeleted = namedPlace2.isDeleted;
                        boolean existingDeleted = namedPlace3.isDeleted;
                        // An incoming deletion replaces a live place; otherwise the newer update wins,
                        // and on equal times the greater serialized form
                        if (!incomingDeleted || existingDeleted) {
                            if (incomingDeleted != existingDeleted) {
                                continue;
                            }
                            long incomingTime = namedPlace2.placeUpdateTime;
                            // Example: with a stored time of 100, an incoming time of 120 upserts
                            // and 90 skips. An incoming time of 100 falls through to comparing the
                            // cloud-map forms, and it upserts only if the incoming form compares
                            // greater. A live incoming place never overrides a stored deletion.
                            if (incomingTime <= namedPlace3.placeUpdateTime && (incomingTime != namedPlace3.placeUpdateTime || CloudSyncJson.INSTANCE.compareJsonValues(CloudSyncJson.INSTANCE.toCloudMap(namedPlace2), CloudSyncJson.INSTANCE.toCloudMap(namedPlace3)) <= 0)) {
                                continue;
                            }
                        }
                    }
                    database.locationDao().upsertPlace(namedPlace2);
                    // Recording the accepted place means a later archive entry with the same UUID
                    // is judged against this one rather than the stored original.
                    placesByUuid.put(namedPlace2.placeUuid, namedPlace2);
                }
                database.runInTransaction(new BackupFlow(1, repository, false));
            }
        }
    }
}
