package app.feature

/** The features chosen for a camera session after resolving required and preferred ones. */
data class ResolvedFeatureGroup(val features: Set<*>)
