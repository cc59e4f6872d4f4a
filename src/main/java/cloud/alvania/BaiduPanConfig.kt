package cloud.alvania

/**
 * Holds the settings for the cloud disk app; toString prints all five fields under the name
 * Config.
 */
data class BaiduPanConfig(
    @JvmField val appId: String,
    @JvmField val appKey: String,
    @JvmField val scope: String,
    @JvmField val redirectUri: String,
    @JvmField val syncRootPath: String
) {
    override fun toString(): String =
        "Config(appId=$appId, appKey=$appKey, scope=$scope, redirectUri=$redirectUri, syncRootPath=$syncRootPath)"
}
