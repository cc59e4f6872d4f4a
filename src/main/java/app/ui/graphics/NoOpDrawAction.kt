/*
 * A draw action that does nothing with its DrawScope; the shared instance is RenderLayer's default
 * drawBlock.
 */
package app.ui.graphics

import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.jvm.internal.Lambda

class NoOpDrawAction(arity: Int) : Lambda<Unit>(arity), (DrawScope) -> Unit {

    override operator fun invoke(scope: DrawScope) {
    }

    companion object {
        @JvmField
        val instance = NoOpDrawAction(1)
    }
}
