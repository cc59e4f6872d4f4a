/*
 * A four-argument lazy-list item-content lambda. The generic invoke casts scope, index, composer
 * and change bits and forwards them to the typed invoke. That method merges change bits for scope
 * and index, then either skips the group or reads the item at index.
 */
package com.bridelix.compose.lineChart

import androidx.compose.ui.text.TextStyle
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import kotlin.jvm.internal.Intrinsics
import kotlin.jvm.internal.Lambda

class LineChartFirstContent(
    private val items: List<Any?>,
    style: TextStyle?,
    private val dirty: Int
) : Lambda<Any?>(4), (Any?, Any?, Any?, Any?) -> Any? {

    // Initialised from the constructor's style argument.
    var descriptionStyle: TextStyle?=style
    fun invoke(itemScope: LazyItemScope?, index: Int, composer: Composer, changed: Int) {
        if (itemScope == null) {
            throw NullPointerException()
        }
        var flags = changed
        // Queries the composer only when the caller left the scope bits unset: 4 means changed, 2
        // means unchanged.
        if ((changed and 0xe) == 0) {
            flags = (if (composer.changed(itemScope)) 4 else 2) or changed
        }
        if ((changed and 0x70) == 0) {
            flags = flags or (if (composer.changed(index)) 0x20 else 0x10)
        }
        // Skips only when masked flags equal 146 and composer.skipping holds; unchanged scope (2)
        // plus unchanged index (0x10) give 18, so 0x80 must come from changed.
        if ((flags and 0x2db) != 146 || !composer.skipping) {
            val item = items.get(index)
            Intrinsics.checkNotNull(item)
            throw NullPointerException()
        } else {
            composer.skipToGroupEnd()
        }
    }

    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        Intrinsics.checkNotNull(p1)
        // The scope argument is passed through from the caller.
        invoke(
            p1 as LazyItemScope,
            (p2 as Number).toInt(),
            p3 as Composer,
            (p4 as Number).toInt()
        )
        return Unit
    }
}
