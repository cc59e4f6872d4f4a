/*
 * Describes a saved place with a deletion flag and an update time, stored as JSON through Moshi,
 * whose display name falls back to the position's address.
 */
package com.lp.diary.time.lock.feature.location

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NamedPlace(
    @JvmField val placeUuid: String,
    /**
     * Blank means "fall back to [position.formattedAddress]".
     */
    val name: String? = null,
    val position: LocationSnapshot = LocationSnapshot(),
    @JvmField val isDeleted: Boolean = false,
    @JvmField val placeUpdateTime: Long = 0L,
) {
    /**
     * Example: a name of "  " with a null formattedAddress yields "", while a null or blank name
     * otherwise shows the address.
     */
    val displayName: String
        get() = name?.takeUnless { it.isBlank() } ?: position.formattedAddress ?: ""

    companion object {
        /**
         * Matches runs of ASCII and Unicode whitespace, including no-break and ideographic spaces.
         */
        val whitespaceRegex = Regex("[\\t\\n\\r\\u000B\\u000C \\u0085\\u00A0\\u1680\\u2000-\\u200A\\u2028\\u2029\\u202F\\u205F\\u3000]+")
    }
}
