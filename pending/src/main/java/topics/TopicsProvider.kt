package topics

import android.adservices.topics.GetTopicsRequest
import android.adservices.topics.GetTopicsResponse
import android.adservices.topics.TopicsManager

abstract class TopicsProvider(mTopicsManager: TopicsManager) {

    /**
     * Fetches the topics for [request].
     * No platform request can be built, so this always throws.
     */
    open suspend fun getTopics(request: TopicsRequest): TopicsResult {
        // buildRequest always throws here, so the line below is reached only when a subclass
        // overrides it.
        buildRequest()
        throw NullPointerException()
    }

    /**
     * Builds the platform [GetTopicsRequest]; no request is available here, so this always throws.
     */
    open fun buildRequest(): GetTopicsRequest {
        throw NullPointerException("request")
    }

    /**
     * Converting a [GetTopicsResponse] object into a [TopicsResult] object.
     *
     * @param response a [GetTopicsResponse]
     * @return a [TopicsResult]
     */
    open fun toTopicsResult(response: GetTopicsResponse): TopicsResult {
        // encryptedTopics is always empty here; each platform topic becomes one
        // AppIntegrityMonitor holding its id, taxonomy version and model version, in response
        // order.
        return TopicsResult(
            response.topics.mapTo(ArrayList<AppIntegrityMonitor?>()) {
               AppIntegrityMonitor(it.topicId, it.taxonomyVersion, it.modelVersion)
            },
            emptyList()
        )
    }
}
