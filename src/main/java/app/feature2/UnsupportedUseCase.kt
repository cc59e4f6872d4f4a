/*
 * A feature status carrying the use case that is not supported.
 */
package app.feature2

import androidx.camera.core.UseCase as EntrySummary

data class UnsupportedUseCase(
    val unsupportedUseCase: EntrySummary
) : FeatureStatus
