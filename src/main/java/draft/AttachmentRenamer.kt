package draft

/**
 * Maps an attachment name to its new name from [renames], keeping unknown names. Kind 1 receives
 * regex matches of the body, kind 0 plain names of the picNames list.
 */
class AttachmentRenamer(private val renames: Map<String, String>, private val kind: Int) : (Any?) -> CharSequence {
    override fun invoke(value: Any?): CharSequence {
        val name = when (kind) {
            1 -> (value as MatchResult).value
            0 -> value as String
            else -> throw IllegalArgumentException("Unknown renamer kind $kind")
        }
        return renames[name] ?: name
    }
}
