/*
 * Pairs a view with a mutable tag value of any type.
 */
package ui.statelayout

import android.view.View

data class StatusInfo(
    val view: View,
    var tag: Any?
)
