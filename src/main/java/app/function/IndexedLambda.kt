package app.function

import app.backup.thirdparty.TagDraftCreate

/**
 * A one-argument function whose behaviour is selected by [kind].
 * Kind 25 (third-party import tag mappings): a mapping entry to the draft of the tag that the
 * import will create, or null when the source tag maps onto an existing tag.
 */
class IndexedLambda(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? = when (kind) {
        25 -> ((arg as Map.Entry<*, *>).value as? TagDraftCreate)?.draft
        else -> throw IllegalArgumentException("IndexedLambda: unknown kind $kind")
    }
}
