/*
 * Holds a stored token's state. TokenCheckLambda treats needReauth or an empty accessToken as
 * unusable. toString prints every field under the name TokenInfo.
 */
package cloud.alvania

data class BaiduTokenInfo(
    @JvmField val accessToken: String,
    @JvmField val expiresAt: Long,
    @JvmField val scope: String?,
    @JvmField val syncRootPath: String?,
    @JvmField val needReauth: Boolean
) {
    override fun toString(): String =
        "TokenInfo(accessToken=$accessToken, expiresAt=$expiresAt, scope=$scope, syncRootPath=$syncRootPath, needReauth=$needReauth)"
}
