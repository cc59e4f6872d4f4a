/*
 * Runs the authorization flow for an AliPanDriveImpl, which also acts as the listener for the
 * result. It prepares pending auth on the IO dispatcher and reports an exception or missing
 * credentials to the listener. Otherwise it keeps the returned text as the SDK access token. It
 * then builds a GET authorize request whose query comes from the session's settings and its token
 * manager. It enqueues the request through RequestSender on the client's Handler, with an
 * AuthorizeCallback for the response and an AuthCallbackAdapter for errors.
 */
package cloud.alvania

import android.content.Context
import android.os.Handler
import aliyun.AliyunpanSdk
import garrofen.client.AliPanTokenManager
import garrofen.client.AuthCallbackAdapter
import garrofen.client.AuthorizeCallback
import garrofen.client.ClientSession
import androidx.work.impl.model.i_2
import com.lp.common.cloud.data.alipan.GarroFenDiaryAccountRequiredException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import layout.PreferenceFactory
import net.soltezo.HeaderSet
import net.soltezo.HttpClient
import net.soltezo.UrlBuilder
import request.HttpRequest
import requests.RequestSender
import java.util.Collections
import java.util.LinkedHashMap

/**
 * Any prepare failure is reported through onLoginFail and stops the flow. No credentials reports
 * GarroFenDiaryAccountRequiredException.
 */
internal suspend fun AliPanDriveImpl.startAuthCoroutine(config: i_2) {
    val listener = this
    // Any Exception from prepare, including its error() calls for an empty state or an expired
    // request, is logged and turned into onLoginFail, and nothing is enqueued.
    val preparedAuth = try {
        withContext(Dispatchers.IO) {
            prepareOAuthCoroutine()
        }
    } catch (error: Exception) {
        val content = PreferenceFactory.joinMessage("准备阿里云盘授权失败: ", error.message, "content")
        PreferenceFactory.logDetailed(
            Thread.currentThread().name,
            ":",
            content,
            " localizedMessage:null",
            "CloudDrive",
        )
        listener.listener?.onLoginFail(error)
        return
    }
    if (preparedAuth == null) {
        listener.listener?.onLoginFail(GarroFenDiaryAccountRequiredException())
        return
    }
    // The prepared state stays on AliyunpanSdk until DispatchingReceiver clears it on ordinals 0,
    // 1 or 2.
    AliyunpanSdk.accessToken = preparedAuth.text
    PreferenceFactory.logPair(Thread.currentThread().name, ":开始申请授权 2", "CloudDrive")
    val client = config
    val callbackLogger = AuthCallbackLogger()
    val resultCallback = AuthCallbackAdapter(3, listener)
    val session = client.b as ClientSession
    val context = session.context as Context
    val tokenManager = session.listener as AliPanTokenManager
    // mutableMapOf keeps insertion order, so the query lists source first, then auto_login when
    // set, then the token manager's entries. putAll overwrites either earlier key if the manager
    // returns the same name.
    val params = mutableMapOf("source" to "appLink")
    if (session.autoLogin) {
        params["auto_login"] = "true"
    }
    params.putAll(tokenManager.buildAuthParams(session.scope as String))

    // Authorization request: GET with no headers and no tags.
    val tags = LinkedHashMap<Class<*>, Any>()
    val headerValues = ArrayList<String>(20)
    val urlBuilder = UrlBuilder()
    urlBuilder.scheme("https")
    urlBuilder.host("openapi.alipan.com")
    urlBuilder.addPathSegments("oauth/authorize")
    for ((key, value) in params) {
        urlBuilder.addQueryParameter(key, value)
    }
    val url = urlBuilder.build()
    val headers = HeaderSet(headerValues.toTypedArray())
    val immutableTags: Map<Class<*>, Any> = if (tags.isEmpty()) {
        emptyMap()
    } else {
        Collections.unmodifiableMap(LinkedHashMap(tags))
    }
    val request = HttpRequest(url, "GET", headers, null, immutableTags)

    val handler = client.c as Handler
    val authorizeCallback = AuthorizeCallback(false, client, resultCallback, context, callbackLogger)
    val errorCallback = AuthCallbackAdapter(1, resultCallback)
    // Each field of config is cast to the type it must hold, so a value of another type throws
    // ClassCastException before the request is sent.
    RequestSender.enqueue(client.e as HttpClient, request, handler, authorizeCallback, errorCallback)
}
