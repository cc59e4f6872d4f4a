/*
 * Holds a Long read as unsigned 64 bits: ordering and text follow the unsigned value, while
 * equality and hashing use the raw bits.
 */
package app.coroutine

class ULong(val value: Long) : Comparable<ULong> {

  override fun compareTo(other: ULong): Int {
    // Flipping the sign bit maps unsigned onto signed order, so -1, the largest unsigned value,
    // compares above 1.
    return (value xor Long.MIN_VALUE).compareTo(other.value xor Long.MIN_VALUE)
  }

  override fun equals(other: Any?): Boolean {
    if (other is ULong) {
      if (this.value == other.value) {
        return true
      }
      return false
    }
    return false
  }

  override fun hashCode(): Int {
    return value.hashCode()
  }

  override fun toString(): String {
    val current = this.value
    if (current >= 0L) {
      return current.toString(10)
    }
    // Unsigned division by the radix through the halved value, so it fits in a signed long
    val radix = 10L
    var quotient = ((current ushr 1) / radix) shl 1
    var remainder = current - quotient * radix
    // The halved quotient can come out one short; this corrects it.
    if (remainder >= radix) {
      remainder -= radix
      quotient += 1L
    }
    val head = quotient.toString(10)
    val tail = remainder.toString(10)
    return head + tail
  }
}
