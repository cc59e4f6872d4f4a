/*
 * A feature status pairing a feature with the use cases it requires.
 */
package app.feature2

import feature.FeatureBase as Feature

data class UseCaseMissing(
    val requiredUseCases: String,
    val featureRequiring: Feature
) : FeatureStatus
