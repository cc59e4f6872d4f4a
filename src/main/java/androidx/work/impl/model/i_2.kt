/*
 * i_2 keeps four untyped slots, b to e, and each role reads them as different types, chosen by the
 * constructor used. It can describe a file-update request (path and params), build a JSON POST for
 * any request source in a(), read and write SystemIdInfo rows through the work database, act as a
 * view binding root, or handle the HTTP reply to a payment order. Every method casts the slots to
 * the types its role needs, so calling one on an instance built for another role throws
 * ClassCastException. a_4 stores the role number, but no method shown here branches on it.
 */
package androidx.work.impl.model

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.widget.LinearLayout

import androidx.work.impl.WorkDatabase_Impl

import garrofen.client.AbstractPermissionHelper
import garrofen.client.GarrofenBroadcaster
import garrofen.client.ClientSession
import garrofen.client.ErrorCallback
import com.alicloud.databox.opensdk.Consumer
import garrofen.client.ApiRequest as RequestSource
import androidx.viewbinding.ViewBinding as BindingRoot
import okhttp3.Request
import okhttp3.Call as HttpCall
import androidx.core.util.Preconditions
import purchase.PurchaseCallback
import app.sticker.CursorColumns
import androidx.room.RoomSQLiteQuery as SqlStatement
import app.diary.util2.DiaryUtils
import okhttp3.Callback as HttpCallback
import okhttp3.OkHttpClient as HttpClient
import okhttp3.Response as Response2
import okhttp3.HttpUrl
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import app.common.AppUtils
import payment.WeChatPaymentHandler

import okhttp3.ResponseBody
import com.alicloud.databox.opensdk.AliyunpanAction as GarrofenAction
import com.google.api.client.json.webtoken.JsonWebSignature
import com.google.api.client.json.webtoken.JsonWebToken
import com.lp.common.core.bean.MyResult
import com.squareup.moshi.JsonAdapter

import java.io.IOException
import java.nio.ByteBuffer
import java.util.LinkedHashMap
import java.util.concurrent.Executor

import org.json.JSONObject

open class i_2 : RequestSource, HttpCallback, BindingRoot {

    /** Selects which of the roles below this instance plays. */
    @JvmField
    val a_4: Int

    /**
     * First slot: a drive id, the database, a signature header, a session, a purchase callback or
     * a layout, depending on the role.
     */
    @JvmField
    val b: Any?

    @JvmField
    var c: Any? = null

    @JvmField
    var d: Any? = null

    @JvmField
    var e: Any? = null

    /**
     * General constructor: the four arguments go into b to e in order, and kind is stored without
     * any check.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) {
        a_4 = kind
        b = first
        c = second
        d = third
        e = fourth
    }

    /**
     * Role 3: the slots later become the drive_id, file_id, name and check_name_mode params sent
     * to the fixed update path.
     */
    constructor(
        driveId: String?,
        fileId: String,
        name: String?,
        checkNameMode: String?
    ) {
        a_4 = 3
        this.b = driveId
        this.c = fileId
        this.d = name
        this.e = checkNameMode
    }




    /**
     * Role 0: SystemIdInfo access. d() and f() need b to be this database, and f() needs c to be
     * the DaoInsertionAdapter helper built here.
     */
    constructor(processor: WorkDatabase_Impl) {
        a_4 = 0
        this.b = processor
        // f() casts c to this adapter, so c must keep this exact type for role 0 inserts to work.
        this.c = DaoInsertionAdapter(processor, 2)
        this.d = DaoSharedStatement(processor, 0)
        this.e = DaoSharedStatement(processor, 1)
    }

    /**
     * Role 10 stores the header, which may be null, the payload and two byte arrays in b to e, in
     * that order.
     */
    constructor(
        header: JsonWebSignature.Header?,
        payload: JsonWebToken.Payload,
        firstBytes: ByteArray,
        secondBytes: ByteArray
    ) {
        a_4 = 10
        this.b = header
        this.c = payload
        this.d = firstBytes
        this.e = secondBytes
    }


    /**
     * Each slot is cast to String?, so this throws on a non-role-3 instance. starred is always
     * null, which means a() leaves it out of the body.
     */
    override val params: Map<String, String?>
        get() = mapOf(Pair("drive_id", b as String?), Pair("file_id", c as String?), Pair("name", d as String?), Pair("check_name_mode", e as String?), Pair("starred", null))

    /**
     * Works from the argument rather than this, so any RequestSource can be sent. addPathSegments
     * splits the path on '/', so "adrive/v1.0/openFile/update" becomes four segments under the
     * fixed https host.
     */
    fun a(requestSource: RequestSource): Request {
        val entryDao = Request.Builder()
        entryDao.url(HttpUrl.Builder().apply {
            scheme("https")
            host("openapi.alipan.com")
            addPathSegments(requestSource.path)
        }.build())
        // A LinkedHashMap keeps params in insertion order. Entries with null values are skipped,
        // so driveId "d1", fileId "f1", name null gives a body without name or starred.
        val linkedHashMap = LinkedHashMap<Any?, Any?>()
        for (entry in requestSource.params.entries) {
            if (entry.value != null) {
                linkedHashMap[entry.key] = entry.value
            }
        }
        // The request is always a POST with a JSON body, whatever the source.
        entryDao.method(
            "POST",
            JSONObject(linkedHashMap).toString().toRequestBody(
                "application/json".toMediaTypeOrNull()
            )
        )
        return entryDao.build()
    }

    /**
     * b must be a ClientSession whose delegate is an AbstractPermissionHelper. Otherwise the cast
     * throws.
     */
    fun b() {
        ((b as ClientSession).delegate as AbstractPermissionHelper).onStart()
    }


    /**
     * Looks up a row by both parts of the id. For example, ("abc", 2) binds "abc" to the first
     * placeholder and 2 to the second. Returns the first matching row, or null if none exists.
     */
    fun d(id: WorkGenerationalId): SystemIdInfo? {
        val roomSQLiteQuery = SqlStatement.acquire(
            "SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?",
            2
        )
        roomSQLiteQuery.bindString(1, id.workSpecId)
        roomSQLiteQuery.bindLong(2, id.generation.toLong())
        val db = b as WorkDatabase_Impl
        // Room's guard against running this blocking query inside a coroutine-bound transaction.
        db.assertNotSuspendingTransaction()
        val query = DiaryUtils.queryDatabase(db, roomSQLiteQuery, false)
        return try {
            val workSpecIdIndex = CursorColumns.columnIndex(query, "work_spec_id")
            val generationIndex = CursorColumns.columnIndex(query, "generation")
            val systemIdIndex = CursorColumns.columnIndex(query, "system_id")
            // Only the first row is read. Any further matches are ignored.
            if (query.moveToFirst()) {
                SystemIdInfo(query.getString(workSpecIdIndex), query.getInt(generationIndex), query.getInt(systemIdIndex))
            } else {
                null
            }
        } finally {
            // Runs on both success and exception, so the cursor is always closed and the pooled
            // statement always returned.
            query.close()
            roomSQLiteQuery.release()
        }
    }

    /**
     * The insert runs in its own transaction. endTransaction commits only if
     * setTransactionSuccessful was reached.
     */
    fun f(systemIdInfo: SystemIdInfo) {
        val db = b as WorkDatabase_Impl
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            (c as DaoInsertionAdapter).insert(systemIdInfo)
            db.setTransactionSuccessful()
        } finally {
            // Runs even if the write throws. In that case setTransactionSuccessful is skipped.
            db.endTransaction()
        }
    }



    /**
     * b must be the LinearLayout passed in the slot.
     */
    override fun getRoot(): View {
        return b as LinearLayout
    }

    /**
     * Called for network-level failures, on OkHttp's dispatcher thread rather than the main
     * thread. It logs the error and reports a fixed message to the callback held in b.
     */
    override fun onFailure(call: HttpCall, e: IOException) {
        val message = "requestPayByWechat onFailure: ${e.message}"
        Log.e("WechatPayManager", "${Thread.currentThread().name}:$message localizedMessage:null")
        (b as PurchaseCallback).onFailure("网络请求失败")
    }

    override val path: String
        get() = "adrive/v1.0/openFile/update"


    override fun onResponse(call: HttpCall, response: Response2) {
        val body: ResponseBody? = response.body
        // string() reads and closes the body, so the body can be consumed only once, here.
        val bodyString: String? = body?.string()
        val code = response.code

        val logMessage = "response $code body $bodyString"
        Log.i("WechatPayManager", "${Thread.currentThread().name}:$logMessage")

        val successful = response.isSuccessful
        val fetchContext = b as PurchaseCallback

        // The outcomes are: non-2xx reports the status code (for example 500); a null body, a null
        // data field or an unsuccessful result each report a failure; a successful result with
        // data starts the payment with the activity in e.
        if (successful) {
            if (bodyString != null) {
                // Unchecked cast. c must be an adapter for MyResult<String>.
                val adapter = c as JsonAdapter<MyResult<String>?>
                val sdkInitializer = d as WeChatPaymentHandler
                val tryContext = e as Activity
                // The catch also covers startPay, so its exceptions are reported with the same
                // parse-failure message.
                try {
                    val result = adapter.fromJson(bodyString)

                    if (result != null && result.isSuccess()) {
                        val authString = result.data
                        if (authString != null) {
                            sdkInitializer.startPay(tryContext, authString, fetchContext)
                        } else {
                            fetchContext.onFailure("购买失败：返回数据为空")
                        }
                    } else {
                        // Falls back to a fixed message when the result is null or has no message.
                        val msg = result?.message ?: "未知错误"
                        fetchContext.onFailure("购买失败：$msg")
                    }
                } catch (e: Exception) {
                    val errorStr = "解析支付参数异常: ${e.message}"
                    Log.e("WechatPayManager", "${Thread.currentThread().name}:$errorStr localizedMessage:null")
                    fetchContext.onFailure("购买失败：数据解析异常")
                }
            } else {
                fetchContext.onFailure("购买失败：响应为空")
            }
        } else {
            fetchContext.onFailure("购买失败：服务器错误 $code")
        }
    }
}
