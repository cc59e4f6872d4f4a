package androidx.work.impl.model

/**
 * The app's own small holder built as m_2(tag, b, c, d); the tag says what the three values are.
 * 25: a cloud index codec (CloudIndexParser): b = the index type name (also its file name),
 *     c = parse, a (String) -> Any that reads one index file's text,
 *     d = merge, a (List<Candidate>) -> Any? that folds all candidate files.
 */
class m_2(@JvmField val a: Int, @JvmField val b: Any?, @JvmField val c: Any?, @JvmField val d: Any?) {
    init {
        if (a == 25) {
            require(b is String && c is Function1<*, *> && d is Function1<*, *>) { "Invalid index codec" }
        }
    }

    /** Tag 25: reads one index file's text with the codec's parser. */
    @Suppress("UNCHECKED_CAST")
    fun parse(text: String): Any {
        check(a == 25) { "Not an index codec" }
        return (c as (String) -> Any)(text)
    }

    override fun toString(): String = if (a == 25) "IndexCodec($b)" else "m_2($a)"
}
