/*
 * Lazily builds one shared HttpClient with an AnalyticsResult interceptor, using double-checked
 * locking on volatile fields so only the first caller constructs it.
 */
package app.client

import net.soltezo.HttpClient
import net.soltezo.HttpClientBuilder

object ClientHolder {

    @JvmField
    @Volatile
    var client: HttpClient? = null

    @JvmField
    @Volatile
    var initialized = false

    fun getClient(): HttpClient {
        if (!initialized) {
            synchronized(this) {
                if (!initialized) {
                    val builder = HttpClientBuilder()
                    builder.interceptors.add(AnalyticsResult())
                    client = HttpClient(builder)
                    // Set after client, so a thread that reads true also sees the built client.
                    initialized = true
                }
            }
        }
        return client!!
    }

}
