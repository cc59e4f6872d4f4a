/*
 * Holds the release notes shown in the update sheet. Equality and the hash depend only on the
 * notes list, so two configs with equal lists are interchangeable as keys.
 */
package app.update.notes

class UpdateContentConfig(
    val notes: List<String>,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UpdateContentConfig) return false
        if (notes != other.notes) return false
        return true
    }

    override fun hashCode(): Int {
        return notes.hashCode() + 914640309
    }

    override fun toString(): String {
        return "UpdateContentConfig(" +
            "releaseId=update-content-android-2.39-150, " +
            "versionName=2.39, " +
            "notes=" + notes +
            ")"
    }
}
