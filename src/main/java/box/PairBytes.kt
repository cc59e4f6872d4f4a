/*
 * Holds the bytes of a still image and a movie together.
 */
package box

public data class PairBytes(val photo: ByteArray, val movie: ByteArray)
