package app.ui.graphics

import drawscope.DrawingScope
import kotlin.jvm.internal.Lambda

/**
 * Default draw block, shared through instance; drawing with it records nothing.
 */
class NoOpDrawAction(arity: Int) : Lambda<Unit>(arity), (DrawingScope) -> Unit {

    override operator fun invoke(scope: DrawingScope) {
    }

    companion object {
        @JvmField
        val instance = NoOpDrawAction(1)
    }
}
