/*
 * Immutable page layout made of the field order, the hidden fields and a mood-at-top flag, with
 * derived queries and reordering.
 */
package com.lp.diary.time.lock.feature.editor.style

data class DiaryPageStyleConfiguration(
    val order: List<DiaryMetadataField>,
    val hidden: Set<DiaryMetadataField>,
    val moodAtTop: Boolean,
) {
    fun toIdString(): String = hidden.map { it.id }.sorted().joinToString(",")

    fun isMoodAtTopShown(): Boolean = moodAtTop && DiaryMetadataField.MOOD !in hidden

    fun moveOrder(from: Int, to: Int): DiaryPageStyleConfiguration {
        if (from !in order.indices || to !in order.indices) return this
        // Removing and then inserting moves one item; for example order [A,B,C] moved from 0 to 2
        // gives [B,C,A].
        return copy(order = order.toMutableList().apply { add(to, removeAt(from)) })
    }
}
