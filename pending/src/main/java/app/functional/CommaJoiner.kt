package app.functional

object CommaJoiner : (String, Segment) -> String {
    override fun invoke(accumulator: String, element: Segment): String {
        // The first element gets no separator. For example, folding a then b from "" gives "a, b".
        return if (accumulator.isEmpty()) {
            element.toString()
        } else {
            "$accumulator, $element"
        }
    }
}
