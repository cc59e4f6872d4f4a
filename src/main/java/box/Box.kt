package box

/**
 * Box structure information
 */
data class Box(
    val start: Int,
    val length: Int,
    val header: Int,
    val type: String
)
