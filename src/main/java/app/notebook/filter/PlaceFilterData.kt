/*
 * Immutable place filter entry with value equality over id, name and isUnlocated.
 */
package app.notebook.filter

data class PlaceFilterData(
    val id: String,
    val name: String,
    val isUnlocated: Boolean,
)
