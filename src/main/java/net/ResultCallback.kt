package net

import com.lp.common.core.bean.MyResult
import com.squareup.moshi.JsonAdapter
import okhttp3.Callback
import okhttp3.Response

/**
 * A callback for the account server's answers (AppInfoUtil.post): the reply is read by [adapter] and
 * handed to [onResult], null when it is no successful HTTP answer or can't be read. A request that
 * fails goes to onFailure. Both run on OkHttp's thread.
 */
abstract class ResultCallback<T>(private val adapter: JsonAdapter<MyResult<T>>) : Callback {

    abstract fun onResult(result: MyResult<T>?)

    override fun onResponse(call: okhttp3.Call, response: Response) {
        val body = response.use { if (it.isSuccessful) it.body?.string() else null }
        onResult(
            try {
                body?.let { adapter.fromJson(it) }
            } catch (e: Exception) {
                null
            }
        )
    }
}
