/*
 * Turns location archive JSON into a LocationArchive only after checking it twice: first as a raw
 * map, then as the typed result. It throws on the first rule broken.
 */
package com.lp.diary.time.lock.feature.location

import com.squareup.moshi.Moshi

object LocationArchiveParser {
    fun parseLocationArchive(json: String): LocationArchive {
        // Moshi's generic Map adapter reads every JSON number as a Double, which is why the update
        // time is checked below as a whole number.
        val document = Moshi.Builder().build().adapter(Map::class.java).fromJson(json) as? Map<*, *>
            ?: throw IllegalArgumentException("Failed requirement.")
        // Extra keys are allowed. version only has to be present here; its value is checked after
        // typed decoding.
        require(document.keys.containsAll(listOf("version", "places")))
        (document["places"] as? List<*> ?: error("Missing place definitions")).forEach { candidate ->
            val place = candidate as? Map<*, *> ?: error("Invalid place definition")
            val identity = place["placeUuid"] as? String ?: error("Missing place identity")
            require(identity.isNotBlank())
            require(!identity.contains('_'))
            require(place["position"] is Map<*, *>)
            require(place["isDeleted"] is Boolean)
            // The raw update time must be a finite whole number from 0 within the Long range, so
            // 1.5, -1 and 1e19 all fail.
            val updateTime = place["placeUpdateTime"] as? Number ?: error("Missing place update time")
            require(
                updateTime.toDouble().isFinite() &&
                    updateTime.toDouble() >= 0.0 &&
                    updateTime.toDouble() < 9.223372036854776E18 &&
                    updateTime.toDouble() % 1.0 == 0.0
            )
        }
        val archive = requireNotNull(LocationArchive.ADAPTER.fromJson(json))
        require(archive.version == 1)
        // The typed pass repeats the identity and time rules, this time excluding Long.MAX_VALUE
        // itself, and adds isValidPosition.
        require(archive.places.all {
            it.placeUuid.isNotBlank() && !it.placeUuid.contains('_') &&
                it.placeUpdateTime in 0L until Long.MAX_VALUE &&
                it.position.isValidPosition
        })
        // Duplicate identities fail: two places sharing a placeUuid make the distinct count one
        // less than the list size.
        require(archive.places.map { it.placeUuid }.distinct().size == archive.places.size)
        return archive
    }
}
