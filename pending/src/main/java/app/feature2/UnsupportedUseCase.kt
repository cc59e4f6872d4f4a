package app.feature2

import app.util7.EntrySummary

/**
 * Data class status that carries the unsupported use case's summary.
 */
data class UnsupportedUseCase(
    val unsupportedUseCase: EntrySummary
) : FeatureStatus
