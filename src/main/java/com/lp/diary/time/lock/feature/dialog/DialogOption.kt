/*
 * Holds an option's title and its optional detail text for a dialog.
 */
package com.lp.diary.time.lock.feature.dialog

data class DialogOption(val title: CharSequence, val detail: String?) {
    override fun toString(): String = "Option(title=$title, detail=$detail)"
}
