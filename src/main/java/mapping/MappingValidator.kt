package mapping

/** Checks of the mood and tag mappings chosen in the third-party import flow. */
object MappingValidator {
    /**
     * True when every source name has a chosen target (an existing item, a new draft, or "do
     * not import"); the flow moves on only then.
     */
    @JvmStatic
    fun isComplete(mappings: Map<String, *>, sources: List<String>): Boolean =
        sources.all { mappings[it] != null }
}
