package app.dispatch4

/**
 * A forward-only reader of string tokens, as AppUtils.readNextString uses it: advance() moves
 * to the next token, nextString() reads it.
 */
interface TextReader {
    fun advance()

    fun nextString(): String
}
