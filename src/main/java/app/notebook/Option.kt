/*
 * A selectable choice with an id, a display name, and an optional image and face color.
 */
package app.notebook

data class Option(
    val id: String,
    val name: String,
    val image: String? = null,
    val faceColor: Int? = null
)
