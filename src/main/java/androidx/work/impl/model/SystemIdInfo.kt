package androidx.work.impl.model

/**
 * Equality and hashing cover all three fields, generation included.
 */
public data class SystemIdInfo(
    val workSpecId: String,
    val generation: Int,
    val systemId: Int
)
