package cloud.alvania

/**
 * Stand-in for the app's cloud-config server, which hands out the Baidu Netdisk app credentials
 * (app id and key, OAuth scope, redirect URI and the sync root) before a Baidu sign-in starts. That
 * server, like the cloud-token server (CloudTokenRepository), can't be reached here: no
 * configuration is issued, so AuthStartTask reports "百度网盘配置获取失败" to the login callback.
 */
object BaiduPanConfigSource {
    @JvmStatic
    fun loadConfig(): BaiduPanConfig? = null
}
