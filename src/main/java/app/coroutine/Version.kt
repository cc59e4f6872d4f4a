/*
 * Packs the fixed major, minor and patch numbers into one int, one byte each above the patch, so
 * comparison, equality and hashing all use that code; 2.1.0 gives 131072 + 256 + 0 = 131328.
 */
package app.coroutine

public class Version : Comparable<Version> {

  private val code: Int = (MAJOR shl 16) + (MINOR shl 8) + PATCH

  override fun compareTo(other: Version): Int {
    return code - other.code
  }

  override fun equals(other: Any?): Boolean {
    return (this === other) || (other is Version && code == other.code)
  }

  override fun hashCode(): Int {
    return code.hashCode()
  }

  override fun toString(): String {
    return "$MAJOR.$MINOR.$PATCH"
  }

  companion object {

    val CURRENT: Version = Version()

    private const val MAJOR: Int = 2

    private const val MINOR: Int = 1

    private const val PATCH: Int = 0
  }
}
