/*
 * A serializable pid and uuid pair, encoded under a fixed serial name.
 */
package app.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.google.firebase.sessions.ProcessData")
data class ProcessData(
    val pid: Int,
    val uuid: String
)
