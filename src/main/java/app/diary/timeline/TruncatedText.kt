/*
 * Pairs a string with whether it was cut; toString labels it Text.
 */
package app.diary.timeline

data class TruncatedText(val value: String, val truncated: Boolean) {
    override fun toString(): String = "Text(value=$value, truncated=$truncated)"
}
