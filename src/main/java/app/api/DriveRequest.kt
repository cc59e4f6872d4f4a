package app.api

/** Extra HTTP headers a cloud drive request sends. */
interface DriveRequest {
    fun getHeaders(): Map<*, *>
}
