package app.filter

/** Tells whether a value is accepted. */
interface ValuePredicate {
    fun test(obj: Any?): Boolean
}
