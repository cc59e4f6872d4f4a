/*
 * Immutable rule entry whose equality and hashing cover all four fields, including data.
 */
package app.notebook.filter

data class RuleItem(
    val name: String,
    val id: String,
    val type: Int,
    val data: Any,
)
