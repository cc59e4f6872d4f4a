/*
 * Clears the shared dialog reference when invoked, so whoever reads ref afterwards sees null.
 */
package app.media.preview

import androidx.activity.ComponentDialog
import kotlin.jvm.internal.Ref

class ClearRefAction(
    val ref: Ref.ObjectRef<ComponentDialog?>
) : () -> Unit {

    override fun invoke() {
        ref.element = null
    }
}
