package androidx.work.impl.model

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SparseArray
import android.content.Context
import garrofen.client.AbstractPermissionHelper
import garrofen.client.GarrofenBroadcaster
import garrofen.client.ClientSession
import garrofen.client.DeleteCallback
import garrofen.client.ErrorCallback
import garrofen.client.ResultCallback
import garrofen.client.ApiRequest as RequestSource
import com.alicloud.databox.opensdk.Consumer
import com.alicloud.databox.opensdk.AliyunpanAction as GarrofenAction
import okhttp3.OkHttpClient as HttpClient
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import garrofen.HttpClientFactory
import containers.ListenerSet
import containers.ValueList
import dispatch.RequestDispatcher
import dispatch.SessionInterceptor
import hooks.ClientHook
import store.Store

// i_2 members moved verbatim (stay in pending): no call site builds i_2 with a
// Store (role 12), a ClientSession (role 2; AliyunpanSdk never builds a drive client) or a bare kind,
// nothing calls c(code, error) or g(...), and HttpClientFactory, ClientHook, SessionInterceptor,
// RequestDispatcher, ListenerSet, ValueList, store.Store and buildTokenRequest exist nowhere. g() calls
// i_2.a(), which stays in i_2.
private class i_2Unreached {
    val a_4: Int
    val b: Any?
    var c: Any? = null
    var d: Any? = null
    var e: Any? = null
    /**
     * Role 12 keeps only the store in b.
     */
    constructor(store: Store) {
        a_4 = 12
        c = null
        d = null
        e = null
        b = store
    }

    /**
     * Role 2: client for an authenticated session. This must run on a thread with a Looper, or
     * myLooper()!! throws a NullPointerException.
     */
    constructor(session: ClientSession) {
        a_4 = 2
        this.b = session
        // Request callbacks from c() and g() are posted through this Handler on the constructing
        // thread.
        this.c = Handler(Looper.myLooper()!!)
        this.d = lazy(HttpClientFactory(this, 0))
        lazy(HttpClientFactory(this, 1))
        val builder = HttpClient.Builder()
        builder.hook = ClientHook(17, this)
        val interceptor = SessionInterceptor(session)
        // Every request made through e passes this session interceptor.
        builder.interceptors().add(interceptor)
        this.e = builder.build()
    }

    /**
     * Kind 5 gets four int arrays of size 10; every other kind gets the listener and value
     * containers instead.
     */
    constructor(kind: Int) {
        a_4 = kind
        when (kind) {
            5 -> {
                b = IntArray(10)
                c = IntArray(10)
                d = IntArray(10)
                e = IntArray(10)
            }
            else -> {
                b = ListenerSet(0)
                c = SparseArray<Any>()
                d = ValueList(null)
                e = ListenerSet(0)
            }
        }
    }

    /**
     * Handles the login redirect result. A non-empty error wins over any code and reports a
     * cancel. An empty code reports a failure. Otherwise the code is exchanged for a token.
     */
    fun c(code: String?, error: String?) {
        val garrofenSession = b as ClientSession
        val context = garrofenSession.owner as Context
        if (error == null || error.length == 0) {
            if (code == null || code.length == 0) {
                Log.d("GarrofenSdk", "GarrofenClient fetchToken code is null or empty")
                GarrofenBroadcaster.sendActionWithMessage(
                    context,
                    GarrofenAction.NOTIFY_LOGIN_FAILED,
                    "code is null or empty",
                    8
                )
                return
            }
            val abstractPermissionHelper = garrofenSession.delegate as AbstractPermissionHelper
            val jSONObject = abstractPermissionHelper.buildTokenRequest(code)
            // A null token request means the helper exchanges the code itself. The result then
            // comes back through the DeleteCallback.
            if (jSONObject != null) {
                val entryDao = Request.Builder()
                entryDao.url(HttpUrl.Builder().apply {
                    scheme("https")
                    host("openapi.alipan.com")
                    addPathSegments("oauth/access_token")
                }.build())
                val jSONObject2 = jSONObject.toString()
                entryDao.method(
                    "POST",
                    jSONObject2.toRequestBody(
                        "application/json".toMediaTypeOrNull()
                    )
                )
                val restoreFiles = entryDao.build()
                // Token callbacks are delivered through the Handler created in the role 2
                // constructor.
                val value = c as Handler
                RequestDispatcher.enqueue(
                    e as HttpClient,
                    restoreFiles,
                    value,
                    ResultCallback(abstractPermissionHelper, 0, context),
                    ErrorCallback(0, context)
                )
            } else {
                abstractPermissionHelper.onAuthCodeReceived(
                    code,
                    DeleteCallback(0, this, abstractPermissionHelper, context)
                )
            }
        } else {
            val message = "fetchToken error = $error"
            Log.d("GarrofenSdk", "GarrofenClient $message")
            GarrofenBroadcaster.sendActionWithMessage(
                context,
                GarrofenAction.NOTIFY_LOGIN_CANCEL,
                error,
                8
            )
        }
    }

    /**
     * Needs role 2. Both callbacks are posted through the Handler in c.
     */
    fun g(
        requestSource: RequestSource,
        successCallback: Consumer<Any?>,
        failureCallback: Consumer<Any?>
    ) {
        val restoreFiles = a(requestSource)
        val value = c as Handler
        RequestDispatcher.enqueue(
            e as HttpClient,
            restoreFiles,
            value,
            successCallback,
            failureCallback
        )
    }

}
