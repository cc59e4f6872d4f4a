/*
 * Immutable data class grouping five strings, app id, scope, nonce, timestamp and signature, with
 * value equality.
 */
package app.china

data class WechatScanSignature(
    val appId: String,
    val scope: String,
    val nonceStr: String,
    val timestamp: String,
    val signature: String,
)
