/*
 * Routes the outcome of an HTTP call to one of two handlers, chosen by the kind value fixed at
 * construction. Kind 5 handles a payment order: the target adapter parses the body, and a
 * successful result with string data starts a PlatformPayRunnable on a new thread, built from the
 * Activity in state, the handler in callback and the PayCallback in cache. Every other kind
 * refreshes the user profile, with target as the ChinaPurchaseManager, cache as the profile
 * adapter, callback as the restore listener and state as an optional Pair. The untyped fields must
 * hold exactly these types for the chosen kind, or the casts throw.
 */
package app.bridge2

import android.app.Activity
import android.util.Log
import com.lp.channel.china.pay.ChinaPurchaseManager
import com.lp.common.core.bean.MyResult
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.lp.diff.common.data.ProfileInfo
import com.squareup.moshi.JsonAdapter
import okhttp3.Call as HttpCall
import okhttp3.Response as Response2
import alipay.AlipayPaymentHandler as PayResultHandler
import app.alipay.task.PlatformPayRunnable
import purchase.PurchaseCallback as PayCallback
import purchase.RestorePurchaseCallback as UserTypeListener
import china.user.UserPlan as UserTypes
import kotlin.Pair
import java.io.IOException

/**
 * Private, so instances come only through the secondary constructor, which takes kind as its last
 * argument.
 */
class MultiTypeHandler private constructor(
    val kind: Int,
    val target: Any?,
) : okhttp3.Callback {
    var cache: Any? = null
    var callback: Any? = null
    var state: Any? = null
    /**
     * The action argument is stored in callback, not in a field of the same name.
     */
    constructor(
        target: Any?,
        cache: Any?,
        action: Any?,
        state: Any?,
        kind: Int,
    ) : this(kind, target) {
        this.cache = cache
        callback = action
        this.state = state
    }


    /**
     * Network failures produce no callback for any kind, so only onResponse reports results.
     */
    override fun onFailure(call: HttpCall, e: IOException) {
        when (kind) {
            5 -> {
            }
        }
    }

    override fun onResponse(call: HttpCall, response: Response2) {
        when (kind) {
            5 -> {
                // string() consumes the body, so content is the only copy used for logging and
                // parsing.
                val content =
                    response.body?.string()
                val r = "response ${response.code} body $content"
                Log.i("AliPayManager", "${Thread.currentThread().name}:" + r)
                // On a non-success HTTP status, this branch calls neither method of the
                // PayCallback.
                if (response.isSuccessful) {
                    val promise = cache as PayCallback
                    if (content != null) {
                        val myResult = (target as JsonAdapter<MyResult<String>>).fromJson(content)
                        if (myResult?.isSuccess() == true) {
                            val data = myResult.data as String?
                            if (data != null) {
                                val callback = callback as PayResultHandler
                                val platPayTask = PlatformPayRunnable(
                                state as Activity,
                                data, callback, promise
                            )
                                // The early return means the failure calls below run only when
                                // parsing, the success check or the data check fails.
                                Thread(platPayTask).start()
                                return
                            }
                        }
                        // Reached when parsing gives null, the result is not a success, or data is
                        // null.
                        promise.onFailure("购买失败")
                    } else {
                        promise.onFailure("购买失败")
                    }
                }
            }

            else -> {
                val b1 = target as ChinaPurchaseManager
                // The casts and parsing inside this try are covered, so a wrong field type or
                // malformed JSON is logged, not thrown. The cast of target just above is outside
                // it.
                try {
                    if (response.isSuccessful) {
                        response.body?.string()?.let { content ->
                            val adapter = cache as JsonAdapter<MyResult<ProfileInfo>>
                            val listener = callback as UserTypeListener
                            val provider = state as Pair<*, *>?

                            NativeLib.validateSystemIntegrity(content)

                            val myResult = adapter.fromJson(
                                content
                            )
                            if (myResult?.isSuccess() == true) {
                                val serverUserBaseInfo = myResult.data as ProfileInfo?
                                if (serverUserBaseInfo != null) {
                                    val r =
                                        "refreshUserTypeByOnline serverUserBaseInfo:${serverUserBaseInfo} baseInfoGetter${b1.baseInfoGetter}"
                                    Log.i("UserStatusManager", "${Thread.currentThread().name}:" + r)

                                    // The codes map as "0" to FREE, "1" to VIP and "2" to
                                    // LIFETIME_VIP, and any other code falls to FREE. For example,
                                    // "3" gives FREE.
                                    val serverUserType =
                                        if (serverUserBaseInfo.serverUserTypeCode == "0") {
                                            UserTypes.FREE
                                        } else if (serverUserBaseInfo.serverUserTypeCode == "1") {
                                            UserTypes.VIP
                                        } else if (serverUserBaseInfo.serverUserTypeCode == "2") {
                                            UserTypes.LIFETIME_VIP
                                        } else {
                                            UserTypes.FREE
                                        }

                                    // The listener receives exactly the isPaying result of the
                                    // mapped type.
                                    if (serverUserType.isPaying()) {
                                        listener.onRestoreResult(true)
                                    } else {
                                        listener.onRestoreResult(false)
                                    }

                                    // The profile goes to baseInfoGetter only after the listener
                                    // has been told, and nothing is forwarded when baseInfoGetter
                                    // is null.
                                    b1.baseInfoGetter?.onServerProfile(provider, serverUserBaseInfo)
                                }
                            } else {
                                // On an unsuccessful result the listener hears false only when a
                                // message is present. A null result or a null message produces no
                                // callback.
                                myResult?.message?.let { message ->
                                    listener.onRestoreResult(false)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // After an exception the listener is not called, so the error appears only in
                    // the log.
                    e.printStackTrace()

                    val r = "refreshUserTypeByOnline error:${e.message} localizedMessage:null"
                    Log.e(
                        "ChinaPurchaseManager",
                        "${Thread.currentThread().name}:" + r
                    )
                }
            }
        }
    }
}
