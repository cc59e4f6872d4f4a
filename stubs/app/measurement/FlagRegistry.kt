/*
 * Stands in for the flag registry of Google Play services measurement (not served by any
 * registry): the process-wide list that every measurement flag definition joins when it is
 * created. The flag readers touch it before reading a flag, which loads the registry first.
 */
package app.measurement

import java.util.Collections

object FlagRegistry {
    /** Every flag definition created in this process, in creation order. */
    @JvmField
    val allFlags: MutableList<Any> = Collections.synchronizedList(ArrayList())

    @JvmField
    val flags: MutableList<Any> = allFlags

    @JvmField
    val registeredFlags: MutableList<Any> = allFlags
}
