package androidx.work.impl.model

/**
 * One generation of a work spec. d() matches on both fields.
 */
data class WorkGenerationalId(@JvmField val workSpecId: String, @JvmField val generation: Int) {

    override fun toString(): String = "WorkGenerationalId(workSpecId=$workSpecId, generation=$generation)"
}
