/*
 * A typed lazy-list item body behind an untyped four-argument entry point, merging scope and index
 * change bits before branching.
 */
package com.bridelix.compose.donutChart.component

import androidx.compose.ui.text.TextStyle
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.fragment.app.y0_2
import kotlin.jvm.internal.Lambda
import kotlin.Unit

class PieChartDescriptionContent(
    private val `$items`: kotlin.collections.List<*>,
    private val `$descriptionStyle`: TextStyle,
    private val `$dirty`: Int
) : Lambda<Any?>(4), Function4<Any?, Any?, Any?, Any?, Any?> {
    /**
     * p1 goes only to y0_2.F; the typed body receives null as scope.
     */
    override operator fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        y0_2.F(p1)
        invoke(null, (p2 as Number).toInt(), p3 as Composer?, (p4 as Number).toInt())
        return Unit
    }

    fun invoke(a: LazyItemScope?, index: Int, composer: Composer?, changed: Int) {
        // changed3 holds the flags after the scope slot, changed1 after the index slot, so each
        // slot is merged exactly once.
        var changed3: Int
        var changed1 = changed
        if (changed1 and 14 == 0) {
            changed3 = changed1 or if ((composer as ComposerImpl).c(a)) 4 else 2
        } else {
            changed3 = changed1
        }

        if (changed3 and 112 == 0) {
            changed1 = changed3 or if ((composer as ComposerImpl).b(index)) 32 else 16
        } else {
            changed1 = changed3
        }

        // Skip when neither the scope nor the index changed and the composer allows skipping
        if (changed1 and 731 xor 146 != 0 || !(composer as ComposerImpl).r()) {
            // With incoming 128 and both c and b false the flags become 146 and only r() chooses;
            // with incoming 0 this branch is always taken.
            y0_2.F(`$items`[index])
            throw NullPointerException()
        } else {
            composer.D()
        }
    }
}
