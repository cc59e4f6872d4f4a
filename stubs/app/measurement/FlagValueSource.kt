/*
 * Stands in for the flag value supplier of Google Play services measurement (not served by any
 * registry): one flag definition hands out its current value through it.
 */
package app.measurement

interface FlagValueSource {
    fun getFlagValue(): Any?
}
