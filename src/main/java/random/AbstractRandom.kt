/*
 * Adapts a java.util.Random supplied by subclasses to Kotlin's Random API by forwarding each
 * overridden call to it.
 */
package random

import java.util.Random

abstract class AbstractRandom() : kotlin.random.Random() {
    abstract val random: java.util.Random

    /**
     * Keeps the top bitCount bits of a 32-bit draw; the mask is all ones for positive counts, so
     * bitCount 0 returns 0.
     */
    override fun nextBits(bitCount: Int): Int =
        (random.nextInt().ushr(32 - bitCount)) and (-bitCount shr 31)

    override fun nextBoolean(): Boolean =
        random.nextBoolean()

    override fun nextBytes(array: ByteArray): ByteArray =
        array.apply(random::nextBytes)

    override fun nextDouble(): Double =
        random.nextDouble()

    override fun nextFloat(): Float =
        random.nextFloat()

    override fun nextInt(): Int =
        random.nextInt()

    override fun nextInt(until: Int): Int =
        random.nextInt(until)

    override fun nextLong(): Long =
        random.nextLong()
}
