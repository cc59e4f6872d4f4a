/*
 * A function object whose behaviour is fixed by typeTag: tag 0 only checks that its argument is a
 * List and returns Unit, and any other tag checks for a BitmapCache and then throws.
 */
package app.text3

import kotlin.jvm.internal.Lambda

internal class ListConsumer(arity: Int, val typeTag: Int) : Lambda<Any?>(arity), Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        when (typeTag) {
            0 -> {
                value as List<*>
                return Unit
            }
            else -> {
                value as BitmapCache
                throw NullPointerException()
            }
        }
    }

    companion object {
        @JvmField
        val LIST_CONSUMER: ListConsumer = ListConsumer(1, 0)

        @JvmField
        val THROWING_CONSUMER: ListConsumer = ListConsumer(1, 1)
    }
}
