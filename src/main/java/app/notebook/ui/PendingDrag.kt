/*
 * Holds one drag's changing offset, time and speed beside its fixed origin, with value equality
 * over all six fields.
 */
package app.notebook.ui

class PendingDrag(
  var dx: Float,
  var time: Long,
  var speed: Double,
  val originX: Float,
  val originY: Float,
) {
  /**
   * Three states; null equals only null and hashes to 0.
   */
  var released: Boolean? = null

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PendingDrag) return false
    // compareTo, unlike ==, treats NaN as equal to itself and 0.0 as unequal to -0.0, which keeps
    // equals consistent with hashCode.
    if (dx.compareTo(other.dx) != 0) return false
    if (time != other.time) return false
    if (speed.compareTo(other.speed) != 0) return false
    if (originX.compareTo(other.originX) != 0) return false
    if (originY.compareTo(other.originY) != 0) return false
    return released == other.released
  }

  override fun hashCode(): Int {
    var result = dx.hashCode()
    result = 31 * result + time.hashCode()
    result = 31 * result + speed.hashCode()
    result = 31 * result + originX.hashCode()
    result = 31 * result + originY.hashCode()
    return 31 * result + (released?.hashCode() ?: 0)
  }

  override fun toString(): String =
    "PendingDrag(dx=$dx, time=$time, speed=$speed, originX=$originX, originY=$originY, released=$released)"
}
