package touchrecord

/**
 * A touch position in raw screen coordinates and the time it was recorded (ms), used by the editor
 * to tell a tap from a drag and to place the cursor where the empty area was touched.
 */
data class TouchPoint(
    val x: Float,
    val y: Float,
    val time: Long,
)
