/*
 * Holds one button's background color, text color and label.
 */
package app.dialog

data class DialogColorConfig(val bgColor: Int, val textColor: Int, val textContent: String)
