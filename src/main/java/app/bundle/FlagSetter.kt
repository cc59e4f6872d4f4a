/*
 * Function object that sets a shared BooleanRef to true each time it is invoked.
 */
package app.bundle

import kotlin.jvm.internal.Ref

class FlagSetter(private val flag: Ref.BooleanRef) : () -> Unit {
    override fun invoke() {
        flag.element = true
    }
}
