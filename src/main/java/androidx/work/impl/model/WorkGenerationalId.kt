/*
 * Identifies one generation of a work spec by its id and generation number.
 */
package androidx.work.impl.model

data class WorkGenerationalId(val workSpecId: String, val generation: Int) {

    override fun toString(): String = "WorkGenerationalId(workSpecId=$workSpecId, generation=$generation)"
}
