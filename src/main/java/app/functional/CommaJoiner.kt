/*
 * Joins elements' string forms with ", ". An empty accumulator returns the element alone, so the
 * result never starts with a separator.
 */
package app.functional

import androidx.compose.ui.Modifier

object CommaJoiner : (String, Modifier.Element) -> String {
    override fun invoke(accumulator: String, element: Modifier.Element): String {
        return if (accumulator.isEmpty()) {
            element.toString()
        } else {
            "$accumulator, $element"
        }
    }
}
