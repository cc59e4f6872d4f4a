/*
 * Builds place and archive JSON from templates and feeds them to
 * LocationArchiveParser.parseLocationArchive. It checks a good archive field by field, then a
 * table of bad archives that must each throw. The helpers give every place field a valid default,
 * so each bad case changes exactly one thing.
 */
package com.lp.diary.time.lock.feature.location

import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test

/** The places archive (synced and backed up as JSON) is read whole or refused whole. */
class LocationArchiveParserTest {

    private fun place(uuid: String, time: String = "1700000000000", position: String = """{"latitude":48.85,"longitude":2.35}""", deleted: String = "false") =
        """{"placeUuid":"$uuid","name":"Caf\u00e9","position":$position,"isDeleted":$deleted,"placeUpdateTime":$time}"""

    private fun archive(version: Int, vararg places: String) = """{"version":$version,"places":[${places.joinToString(",")}]}"""

    @Test
    fun aVersionOneArchiveIsReadWithItsPlaces() {
        // p2 has an empty position object and is marked deleted, yet it is accepted; a lone
        // latitude, by contrast, is refused below.
        val read = LocationArchiveParser.parseLocationArchive(archive(1, place("p1"), place("p2", position = "{}", deleted = "true")))
        assertEquals(listOf("p1", "p2"), read.places.map { it.placeUuid })
        assertEquals(listOf(1700000000000L, 1700000000000L), read.places.map { it.placeUpdateTime })
        assertEquals(48.85, read.places[0].position.latitude!!, 0.0)
        assertEquals(listOf(false, true), read.places.map { it.isDeleted })
        // no places at all is a valid archive
        assertEquals(0, LocationArchiveParser.parseLocationArchive(archive(1)).places.size)
    }

    @Test
    fun anyBadPlaceOrHeaderRefusesTheWholeArchive() {
        val bad = mapOf(
            "version 2" to archive(2, place("p1")),
            "no places key" to """{"version":1}""",
            "the same place twice" to archive(1, place("p1"), place("p1")),
            "an underscore in the id" to archive(1, place("p_1")),
            "a blank id" to archive(1, place(" ")),
            "a fractional update time" to archive(1, place("p1", time = "1.5")),
            "a negative update time" to archive(1, place("p1", time = "-1")),
            "a latitude without longitude" to archive(1, place("p1", position = """{"latitude":10.0}""")),
            "a latitude out of range" to archive(1, place("p1", position = """{"latitude":91.0,"longitude":0.0}""")),
            "deleted flag as text" to archive(1, place("p1", deleted = "\"no\"")),
        )
        // Any RuntimeException counts as a refusal. fail throws an AssertionError, which is not a
        // RuntimeException, so an accepted case escapes the catch and fails the test.
        for ((case, json) in bad) {
            try {
                LocationArchiveParser.parseLocationArchive(json)
                fail("accepted: $case")
            } catch (expected: RuntimeException) {
            }
        }
    }
}
