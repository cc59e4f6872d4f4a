package app.diary.dispatch

/**
 * Filters the entries of an import mapping by their key. Kind 0 keeps the entries of every source
 * other than [key], so a new mapping can reuse a target another source already created.
 */
class MappingKeyFilter(val key: String, val kind: Int) : (Map.Entry<String, Any?>) -> Boolean {
    override fun invoke(entry: Map.Entry<String, Any?>): Boolean = when (kind) {
        0 -> entry.key != key
        else -> throw IllegalArgumentException("MappingKeyFilter: unknown kind $kind")
    }
}
