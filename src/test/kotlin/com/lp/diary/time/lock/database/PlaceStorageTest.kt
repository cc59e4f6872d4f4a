/*
 * Runs the location DAO against a freshly opened AppDatabase. Places are upserted, looked up,
 * listed and checked for deletion. A diary naming one of those places is then inserted through the
 * diary DAO, so the location DAO's reads of diary place ids can be checked both as one-shot
 * queries and as flows.
 */
package com.lp.diary.time.lock.database

import android.app.Application
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.location.LocationSnapshot
import com.lp.diary.time.lock.feature.location.NamedPlace
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Places saved through the location DAO, and the diaries that name them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlaceStorageTest {
    private lateinit var database: AppDatabase

    @Before
    fun open() {
        AppDatabase.instance = null
        database = AppDatabase.getInstance(RuntimeEnvironment.getApplication())
    }

    @After
    fun close() {
        database.close()
        com.lp.diary.time.lock.ProcessState.sameDatabase()
    }

    @Test
    fun placesAndTheirDiaries() {
        val places = database.locationDao()
        // The location snapshot is complete, with coordinates, so the equality check on read-back
        // covers every field surviving storage.
        val park = NamedPlace("p1", "Park", LocationSnapshot("1 Park Road", "GB", latitude = 51.5, longitude = -0.1), false, 10L)
        places.upsertPlace(park)
        // The fourth argument true marks this place as deleted, which findDeletedPlaceUuids picks
        // up below.
        places.upsertPlace(NamedPlace("p2", "Old office", LocationSnapshot(), true, 20L))
        assertEquals(park, places.findPlaceByUuid("p1"))
        // The list is sorted because the test does not rely on any order from getAllPlaces.
        assertEquals(listOf("p1", "p2"), places.getAllPlaces().map { it.placeUuid }.sorted())
        // p3 was never stored and p1 is not marked deleted, so only p2 comes back.
        assertEquals(listOf("p2"), places.findDeletedPlaceUuids(listOf("p1", "p2", "p3")))
        // Upserting with an existing uuid updates that place; it does not add a second one.
        places.upsertPlace(park.copy(name = "City park"))
        assertEquals("City park", places.findPlaceByUuid("p1")!!.name)

        // The diary's placeIds is p1, which ties it to the Park place above.
        database.diaryDao().insertDiary(
            Diary(
                uuid = "d1", title = "", smallContent = "walk", richContent = "", createTime = 5L, lastUpdateTime = 6L,
                showTime = 7L, globalTextSize = 16, globalTextColor = "", globalLineSpaceScale = 1f,
                globalTextSpaceScale = 1f, globalAlignGravity = 0, labIds = "", weatherIds = "", moodIds = "",
                noteBookIds = "", bgId = "", textNum = 4, status = 1, placeIds = "p1"
            )
        )
        assertEquals("p1", places.getDiaryPlaceIdsByUuid("d1"))
        // An unknown diary uuid gives null, not an empty string.
        assertNull(places.getDiaryPlaceIdsByUuid("none"))
        val reference = places.getPlaceReferences().single()
        assertEquals("d1", reference.uuid)
        assertEquals("p1", reference.placeIds)
        runBlocking {
            assertEquals("p1", places.observePlaceIds("d1").first())
            assertEquals(listOf("d1"), places.observeDiaryReferences().first().map { it.uuid })
            assertEquals(2, places.observeDiaryPlaceIds().first().size)
        }
    }
}
