package com.lp.diary.time.lock.feature.location

import androidx.room.CoroutinesRoom
import androidx.room.Dao
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.work.impl.model.DaoInsertionAdapter
import app.bridge2.doubleOrNull
import app.bridge2.inTransaction
import app.bridge2.queryRows
import app.bridge2.stringOrNull
import kotlinx.coroutines.flow.Flow

/**
 * The NamedPlace table's DAO, with the reads of Diary.placeIds that link diaries to places. The
 * database sets every field right after construction. Writes replace the row with the same
 * placeUuid; the observe methods emit again whenever a table they read changes.
 */
@Dao
class DiaryDao {
    lateinit var database: RoomDatabase
    lateinit var insertionAdapter: DaoInsertionAdapter
    /** DELETE FROM NamedPlace. */
    lateinit var clearPlacesStatement: SharedSQLiteStatement
    /** Sets a diary's placeIds and metaUpdateTime by diary id. */
    lateinit var holder: SharedSQLiteStatement

    fun upsertPlace(place: NamedPlace) = inTransaction(database) { insertionAdapter.insert(place) }

    fun upsert(place: NamedPlace) = upsertPlace(place)

    fun update(place: NamedPlace) = upsertPlace(place)

    fun findById(placeUuid: String): NamedPlace? = findPlaceByUuid(placeUuid)

    fun findPlaceByUuid(placeUuid: String): NamedPlace? =
        queryRows(database, "SELECT * FROM NamedPlace WHERE placeUuid = ?", listOf(placeUuid), ::readPlace).firstOrNull()

    fun getAllPlaces(): ArrayList<NamedPlace> =
        queryRows(database, "SELECT * FROM NamedPlace", emptyList(), ::readPlace)

    /** The uuids among [placeUuids] whose place is marked deleted. */
    fun findDeletedPlaceUuids(placeUuids: List<String>): ArrayList<String> =
        queryRows(
            database,
            "SELECT placeUuid FROM NamedPlace WHERE isDeleted = 1 AND placeUuid IN (${placeUuids.joinToString(",") { "?" }})",
            placeUuids
        ) { it.getString(0) }

    /** The diary's placeIds, or null when no diary has this uuid. */
    fun getDiaryPlaceIdsByUuid(uuid: String): String? =
        queryRows(database, "SELECT placeIds FROM Diary WHERE uuid = ?", listOf(uuid)) { it.stringOrNull("placeIds") }.firstOrNull()

    /** Every live diary that names at least one place. */
    fun getPlaceReferences(): ArrayList<LocationDiaryReference> =
        queryRows(database, REFERENCES_SQL, emptyList()) { cursor ->
            LocationDiaryReference(
                cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3), cursor.getLong(4),
                cursor.getLong(5)
            )
        }

    fun getDiaryReferences(): ArrayList<LocationDiaryReference> = getPlaceReferences()

    fun getAllReferences(): ArrayList<LocationDiaryReference> = getPlaceReferences()

    /** Emits the diary's placeIds now and after each change to Diary. */
    fun observePlaceIds(uuid: String): Flow<String?> {
        val statement = RoomSQLiteQuery.acquire("SELECT placeIds FROM Diary WHERE uuid = ?", 1)
        statement.bindString(1, uuid)
        @Suppress("UNCHECKED_CAST")
        return CoroutinesRoom.createFlow(database, false, arrayOf("Diary"), PlaceQuery(this, statement, 0)) as Flow<String?>
    }

    /** Emits every place now and after each change to NamedPlace. */
    fun observeDiaryPlaceIds(): Flow<List<NamedPlace>> {
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM NamedPlace", 0)
        @Suppress("UNCHECKED_CAST")
        return CoroutinesRoom.createFlow(database, false, arrayOf("NamedPlace"), PlaceQuery(this, statement, 2)) as Flow<List<NamedPlace>>
    }

    /** Emits the place references now and after each change to Diary. */
    fun observeDiaryReferences(): Flow<List<LocationDiaryReference>> {
        val statement = RoomSQLiteQuery.acquire(REFERENCES_SQL, 0)
        @Suppress("UNCHECKED_CAST")
        return CoroutinesRoom.createFlow(database, false, arrayOf("Diary"), PlaceQuery(this, statement, 1)) as Flow<List<LocationDiaryReference>>
    }

    private fun readPlace(cursor: android.database.Cursor) = NamedPlace(
        placeUuid = cursor.getString(cursor.getColumnIndexOrThrow("placeUuid")),
        name = cursor.stringOrNull("name"),
        position = LocationSnapshot(
            cursor.stringOrNull("formattedAddress"), cursor.stringOrNull("countryCode"),
            cursor.stringOrNull("administrativeArea"), cursor.stringOrNull("subAdministrativeArea"),
            cursor.stringOrNull("locality"), cursor.stringOrNull("subLocality"), cursor.doubleOrNull("latitude"),
            cursor.doubleOrNull("longitude"), cursor.stringOrNull("coordinateSystem"), cursor.doubleOrNull("accuracyMeters")
        ),
        isDeleted = cursor.getInt(cursor.getColumnIndexOrThrow("isDeleted")) != 0,
        placeUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow("placeUpdateTime"))
    )

    companion object {
        /** Columns in the order PlaceQuery and LocationDiaryReference read them. */
        const val REFERENCES_SQL =
            "SELECT id, uuid, placeIds, showTime, lastUpdateTime, metaUpdateTime FROM Diary WHERE status = 1 AND placeIds != ''"
    }
}
