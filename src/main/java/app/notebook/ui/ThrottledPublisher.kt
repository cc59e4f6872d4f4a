package app.notebook.ui

/** Publishes progress at most every 0.1 s and only when it grows, always letting through the first value, the first value at or above 0.9, and values reaching 1. */
class ThrottledPublisher(private val publish: (Double) -> Unit) {
    /**
     * -1 marks that nothing was published yet, so the first finite value passes.
     */
    private var lastValue = -1.0
    private var lastTimeSeconds = 0.0

    fun offer(value: Double) {
        val nowSeconds = System.nanoTime() / 1_000_000_000.0
        synchronized(this) {
            // Infinities clamp to 0 or 1; NaN passes through coerceIn unchanged and is dropped by
            // isFinite.
            val clamped = value.coerceIn(0.0, 1.0)
            if (clamped.isFinite() && clamped > lastValue && (
                    lastValue < 0.0 || clamped >= 1.0 || (lastValue < 0.9 && clamped >= 0.9) || nowSeconds - lastTimeSeconds >= 0.1
                    )
            ) {
                lastValue = clamped
                lastTimeSeconds = nowSeconds
                // The callback runs while holding this monitor, so publishes never overlap.
                publish(clamped)
            }
        }
    }
}
