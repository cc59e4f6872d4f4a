/*
 * Serializable set of places with a format version, used for export and import; Moshi builds its
 * JSON adapter once from the annotated class.
 */
package com.lp.diary.time.lock.feature.location

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

@JsonClass(generateAdapter = true)
data class LocationArchive(
    val version: Int = 1,
    val places: List<NamedPlace> = emptyList(),
) {
    companion object {
        val ADAPTER: JsonAdapter<LocationArchive> = Moshi.Builder()
            .build()
            .adapter(LocationArchive::class.java)
    }
}
