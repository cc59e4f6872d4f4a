package garrofen.client

/**
 * A request to the cloud drive's open API: the endpoint [path] (relative to the API host) and the
 * body [params], whose null values are sent as JSON nulls.
 */
interface ApiRequest {
    val path: String

    val params: Map<String, String?>
}
