/*
 * Checks whether the stored token is still usable, first locally and then with a remote quota
 * call, and returns a Boolean as Any.
 */
package cloud.alvania

import app.text.StringHelper

class TokenCheckLambda(
    private val service: MultiCloudDriveImpl
) : suspend (Any?) -> Any? {

    /**
     * The scope argument is ignored, and invokeSuspend does not suspend, so the quota request
     * blocks the calling thread.
     */
    override suspend fun invoke(scope: Any?): Any? = invokeSuspend()

    fun invokeSuspend(): Any? {
        val token = CloudTokenRepository.SECOND_INSTANCE.getCurrentBaiduToken()
        // A null token, a token marked needReauth, or an empty access token returns false without
        // a network call.
        val hasToken = token != null && !token.needReauth && token.accessToken.length != 0
        if (!hasToken) {
            return false
        }

        return try {
            service.backend.getQuota()
            true
        } catch (err: com.lp.channel.china.cloud.BaiduPanGateway.TokenInvalidException) {
            // Only this exception type triggers the reauth notice and a false result.
            service.notifyBaiduReauth()
            false
        } catch (err: Exception) {
            // Other failures keep the local token state
            val content = StringHelper.joinChecked(
                "百度网盘授权远端校验失败，保留本地 token 状态: ",
                err.message,
                "content"
            )
            StringHelper.logJoined(
                Thread.currentThread().name,
                ":",
                content,
                " localizedMessage:null",
                "BaiduPanDriveImpl"
            )
            true
        }
    }
}
