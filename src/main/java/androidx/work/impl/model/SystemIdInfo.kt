/*
 * Immutable value pairing a work spec id and generation with a system id.
 */
package androidx.work.impl.model

public data class SystemIdInfo(
    @JvmField val workSpecId: String,
    val generation: Int,
    @JvmField val systemId: Int
)
