/*
 * Describes one entry of an action dialog: its label, an optional icon, section and destructive
 * flags, a nullable selection state, and the code to run.
 */
package com.lp.diary.time.lock.feature.dialog

data class DialogAction(
    val label: String,
    val icon: Int = 0,
    val startsSection: Boolean = false,
    val destructive: Boolean = false,
    val selected: Boolean? = null,
    val run: () -> Unit
) {
    override fun toString(): String =
        "Action(label=$label, icon=$icon, startsSection=$startsSection, destructive=$destructive, selected=$selected, run=$run)"
}
