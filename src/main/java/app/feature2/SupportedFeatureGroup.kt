/*
 * Marks a feature group as supported by wrapping its resolved group. Two instances are equal
 * exactly when their wrapped groups are equal, and the hash is the wrapped group's hash, which
 * keeps equals and hashCode consistent.
 */
package app.feature2

import app.feature.ResolvedFeatureGroup

class SupportedFeatureGroup(
    val resolvedFeatureGroup: ResolvedFeatureGroup
) : FeatureStatus {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SupportedFeatureGroup) return false

        if (resolvedFeatureGroup != other.resolvedFeatureGroup) return false

        return true
    }

    override fun hashCode(): Int {
        return resolvedFeatureGroup.hashCode()
    }

    override fun toString(): String {
        return "Supported(resolvedFeatureGroup=$resolvedFeatureGroup)"
    }
}
