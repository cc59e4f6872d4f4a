package app.api

/** A request to the Aliyun Drive open API; [getPath] is the endpoint relative to the API host. */
interface ApiRequest {
    fun getPath(): String
}
