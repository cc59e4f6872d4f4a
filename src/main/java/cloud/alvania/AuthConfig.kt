/*
 * Holds an app id and scope; toString prints both under the name Config.
 */
package cloud.alvania

data class AuthConfig(
    val appId: String,
    val scope: String,
) {
    override fun toString(): String {
        return "Config(appId=$appId, scope=$scope)"
    }
}
