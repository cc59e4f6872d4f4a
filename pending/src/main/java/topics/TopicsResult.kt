package topics

import java.util.Objects

/**
 * Represents the result of getTopics.
 */
class TopicsResult constructor(
    /**
     * Zero or more topics returned by the SDK.
     */
    @JvmField val topics: ArrayList<AppIntegrityMonitor?>,
    /**
     * Zero or more encrypted topics returned by the SDK.
     */
    @JvmField val encryptedTopics: List<Any>
) {
    override fun hashCode(): Int {
        return Objects.hash(topics, encryptedTopics)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TopicsResult) return false
        // Sizes and element sets are compared without regard to order, so [x, x, y] equals [x, y,
        // y].
        return topics.size == other.topics.size &&
                encryptedTopics.size == other.encryptedTopics.size &&
                HashSet(topics) == HashSet(other.topics) &&
                HashSet(encryptedTopics) == HashSet(other.encryptedTopics)
    }

    override fun toString(): String {
        // The label reads GetTopicsResponse even though this is a TopicsResult.
        return "GetTopicsResponse: Topics=$topics, EncryptedTopics=$encryptedTopics"
    }
}
