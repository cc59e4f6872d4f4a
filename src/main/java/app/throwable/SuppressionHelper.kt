/*
 * Looks up Throwable's public addSuppressed(Throwable) method by reflection once, when the object
 * is first used, and keeps it in sAddSuppressedMethod, which stays null if no such method is
 * found.
 */
package app.throwable

import java.lang.reflect.Method

object SuppressionHelper {
    @JvmField
    val sAddSuppressedMethod: Method?

    init {
        val allMethods = Throwable::class.java.methods
        var addSuppressed: Method? = null
        for (method in allMethods) {
            val methodName = method.name
            if ("addSuppressed" == methodName) {
                val parameters = method.parameterTypes
                // Requiring exactly one Throwable parameter selects the single-argument form, and
                // break keeps the first match.
                if (parameters.size == 1 && parameters[0] == Throwable::class.java) {
                    addSuppressed = method
                    break
                }
            }
        }
        sAddSuppressedMethod = addSuppressed
        // Looks for getSuppressed; the result is not kept.
        for (method in allMethods) {
            if ("getSuppressed" == method.name) {
                break
            }
        }
    }
}
