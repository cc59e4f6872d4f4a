/*
 * Joins any sequence of objects into one string, with the separator only between neighbouring
 * parts. join passes a fresh StringBuilder and the parts' iterator to appendAll, which turns each
 * part into text through toCharSequence; text and label both return the separator.
 */
package app.text

import contract.Node
import contract.Visitor
import yh.Joinable
import java.io.IOException
import java.util.Objects

// The kind argument does not change what is stored; every kind keeps the separator.
open class Joiner(val separator: kotlin.String, kind: Int) : Visitor, Joinable {

    constructor(prototype: Joiner) : this(prototype.separator, 1)

    override fun text(): kotlin.String {
        return separator
    }

    override fun label(): kotlin.String {
        return separator
    }

    fun appendAll(appendable: StringBuilder, parts :Iterator<kotlin.Any>) {

        try {
            // Empty input appends nothing; a, b, c with ", " gives "a, b, c".
            if (parts.hasNext()) {
                (appendable as Appendable).append(toCharSequence(parts.next()))
                while (parts.hasNext()) {
                    (appendable as Appendable).append(separator)
                    (appendable as Appendable).append(toCharSequence(parts.next()))
                }
            }
        } catch (e : IOException) {
            throw  AssertionError(e)
        }

    }

    fun join(parts: Iterable<kotlin.Any>) :kotlin.String {
        var iterator = parts.iterator()
        val builder = StringBuilder()
        appendAll(builder, iterator)
        return builder.toString()
    }

    override fun visit(node: Node?) {}

    fun toCharSequence(o: kotlin.Any): CharSequence {
        // A null part throws here, and the parts before it stay appended.
        Objects.requireNonNull(o)
        return if (o is CharSequence) o else o.toString()
    }

}
