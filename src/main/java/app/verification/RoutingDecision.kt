package app.verification

/**
 * The processing path IntelligentRouter picked, with the latency it predicted in ms.
 */
data class RoutingDecision(
    val selectedPath: String,
    val estimatedLatency: Long
)
