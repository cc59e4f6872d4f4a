/*
 * Holds one token record whose toString hides the access token and omits extraInfo, so logging it
 * exposes neither.
 */
package cloud.alvania

import com.lp.channel.china.cloud.GarroFenTokenRepository.TokenState

data class TokenInfo(
    val state: TokenState,
    val accessToken: String,
    val expiresAt: Long,
    val scope: String,
    val tokenVersion: Long,
    val extraInfo: String
) {
    override fun toString(): String =
        "TokenInfo(state=$state, accessToken=<redacted>, expiresAt=$expiresAt, scope=$scope, tokenVersion=$tokenVersion)"
}
