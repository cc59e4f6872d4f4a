/*
 * Checks whether the drive's stored authorization is still usable and records the result in
 * tokenValid. In LEGACY_PKCE mode it switches to the cached SDK client, refreshes drive info and
 * counts the authorization as valid when any drive id exists. If that refresh reports an explicit
 * auth failure, it asks the server for the bound token state instead. Other failures become
 * temporary auth exceptions, and every other mode goes to checkAuthorization(false).
 */
package cloud.alvania

import aliyun.AliyunpanSdk
import app.diary.util2.DiaryUtils
import com.lp.channel.china.cloud.GarroFenAuthMode
import com.lp.channel.china.cloud.GarroFenTokenRepository.TokenState
import com.lp.common.cloud.data.alipan.GarroFenDiaryAccountRequiredException
import com.lp.common.cloud.data.alipan.GarroFenTemporaryAuthCheckException
import com.lp.common.cloud.data.error.CloudAuthInvalidException

internal suspend fun AliPanDriveImpl.legacyPkceCheck(): Boolean {
    // Set 3000 ms ahead before checking; it is reset to 0 only on a true result, so a false result
    // or a throw leaves it in place.
    tokenExpiresAt = System.currentTimeMillis()+3000
    return if (authMode == GarroFenAuthMode.LEGACY_PKCE) {
        AliyunpanSdk.currentClient = AliyunpanSdk.cachedClient
        try {
            refreshDriveInfo(false, true)
            hasAnyDriveId()
        } catch (e: CloudAuthInvalidException) {
            DiaryUtils.logWarning("CloudDrive", Thread.currentThread().name + ":旧 PKCE 授权已明确失效，检查服务端是否已绑定")
            val tokenInfo = try {
                GarroFenAuthHelper.queryTokenState(false, false)
            } catch (e: Exception) {
                handleAccountChanged(e)
                throw toTemporaryAuthException("暂时无法检查阿里云盘服务端授权", e)
            }
            // A null tokenInfo reaches the else branch with a null state and throws
            // GarroFenDiaryAccountRequiredException.
            when (tokenInfo?.state) {
                TokenState.BOUND -> {
                    // Applying a BOUND token can still fail, and that case is reported as
                    // temporary rather than invalid.
                    if (applyTokenState(tokenInfo)) {
                        checkAuthorization(true)
                    } else {
                        throw GarroFenTemporaryAuthCheckException("阿里云盘服务返回的令牌不可用")
                    }
                }

                else -> {
                    val state = tokenInfo?.state
                    // Not bound or re-auth required: report the authorization as invalid
                    if (state != TokenState.NOT_BOUND && state != TokenState.REAUTH_REQUIRED) {
                        throw GarroFenDiaryAccountRequiredException()
                    }
                    false
                }
            }
        } catch (e: GarroFenTemporaryAuthCheckException) {
            // Rethrown unchanged so the generic handler below does not wrap it a second time.
            throw e
        } catch (e: Exception) {
            DiaryUtils.logWarning("CloudDrive", Thread.currentThread().name + ":" + "旧 PKCE 授权远端校验暂时失败，保留授权: " + e.message + " localizedMessage:null")
            throw toTemporaryAuthException("暂时无法确认阿里云盘授权状态", e)
        }
    } else {
        checkAuthorization(false)
    }.also { valid ->
        tokenValid = valid
        if (valid) tokenExpiresAt = 0L
    }
}
