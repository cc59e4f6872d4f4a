package box

/**
 * The motion-photo fields of an XMP packet: [attributes] holds the camera-namespace values (vivo
 * and oplus ones prefixed "vivo." and "oplus."), [items] one map per container directory item.
 */
data class XmpPacket(
    val attributes: Map<String, String>,
    val items: List<Map<String, String>>,
)
