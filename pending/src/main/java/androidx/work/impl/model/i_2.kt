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
import garrofen.client.DeleteCallback
import garrofen.client.ErrorCallback
import com.alicloud.databox.opensdk.Consumer
import garrofen.HttpClientFactory
import garrofen.client.ApiRequest as RequestSource
import garrofen.client.ResultCallback
import androidx.viewbinding.ViewBinding as BindingRoot
import okhttp3.Request
import okhttp3.Call as HttpCall
import androidx.core.util.Preconditions
import app.cloud.baidu.BaiduPanGateway
import components.ComponentFactory
import components.ComponentProvider
import config.ConfigSource
import containers.ListenerSet
import containers.ValueList
import coroutine.DispatchContext
import app.sticker.CursorColumns
import androidx.room.RoomSQLiteQuery as SqlStatement
import app.diary.util2.DiaryUtils
import dispatch.RequestDispatcher
import dispatch.SessionInterceptor
import emojifont.GlyphTable
import emojimeta.GlyphEntry
import emojimeta.GlyphNode
import factory.InstanceFactory
import hooks.ClientHook
import okhttp3.Callback as HttpCallback
import okhttp3.OkHttpClient as HttpClient
import okhttp3.Response as Response2
import okhttp3.HttpUrl
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import persistence.TaskStore
import provider.InstanceProvider
import scheduling.TaskScheduler
import scheduling.TaskWorker
import settings.Settings
import settings.SettingsStore
import store.Store
import sync.SyncGuard
import app.common.AppUtils
import wechat.WeChatPaymentHandler

import okhttp3.ResponseBody
import com.alicloud.databox.opensdk.AliyunpanAction as GarrofenAction
import com.google.api.client.json.webtoken.JsonWebSignature
import com.google.api.client.json.webtoken.JsonWebToken
import com.google.common.reflect.L_2
import com.google.firebase.e_2
import com.lp.common.core.bean.MyResult
import com.squareup.moshi.JsonAdapter

import java.io.IOException
import java.nio.ByteBuffer
import java.util.LinkedHashMap
import java.util.concurrent.Executor

import org.json.JSONObject

/**
 * A multi-role holder: a_4 fixes the role, and the meaning and type of b, c, d and e depend on it.
 * A method called on an instance built for another role fails with a ClassCastException at its
 * first cast.
 */
open class i_2 : InstanceFactory, RequestSource, HttpCallback, BindingRoot, ComponentFactory {

    /** Selects which of the roles below this instance plays. */
    @JvmField
    val a_4: Int

    @JvmField
    val b: Any?

    @JvmField
    var c: Any? = null

    @JvmField
    var d: Any? = null

    @JvmField
    var e: Any? = null

    /**
     * Stores the four values exactly as given, in the order b, c, d, e; kind becomes a_4 with no
     * check on its range.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) {
        a_4 = kind
        b = first
        c = second
        d = third
        e = fourth
    }

    /**
     * Role 3: an update request source. The four values are read back by queryParams in this
     * order.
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
     * Role 0: SystemIdInfo access. d() and f() need b to be this database, and f() needs c to be
     * the b_2 helper built here.
     */
    constructor(processor: WorkDatabase_Impl) {
        a_4 = 0
        this.b = processor
        this.c = b_2(processor, 2)
        this.d = h_2(processor, 0)
        this.e = h_2(processor, 1)
    }

    /**
     * Role 10: toString prints only the header and payload, never the two byte arrays.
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
     * Role 7: indexes every glyph entry of the table into the GlyphNode tree in d.
     */
    constructor(typeface: Typeface?, metadataList: GlyphTable) {
        a_4 = 7
        this.e = typeface
        this.b = metadataList
        this.d = GlyphNode(1024)
        // Length of the metadata vector, read from the table's field at offset 6.
        val listOffset = metadataList.offset(6)
        val entryCount: Int
        // An offset of 0 means the field is absent, which counts as an empty vector. Otherwise the
        // int at the field is a relative jump. For example, if the field sits at 40 and holds 12,
        // the vector starts at 52, and its length is the int stored there.
        if (listOffset != 0) {
            val position = listOffset + metadataList.position
            val vectorStart = (metadataList.buffer as ByteBuffer).getInt(position) + position
            entryCount = (metadataList.buffer as ByteBuffer).getInt(vectorStart)
        } else {
            entryCount = 0
        }
        // Two chars per entry, enough for any codepoint.
        this.c = CharArray(entryCount * 2)
        // Reads the same vector length again, so count equals entryCount and the loop stays within
        // the char array.
        val countOffset = metadataList.offset(6)
        val count: Int
        if (countOffset != 0) {
            val position = countOffset + metadataList.position
            val vectorStart = (metadataList.buffer as ByteBuffer).getInt(position) + position
            count = (metadataList.buffer as ByteBuffer).getInt(vectorStart)
        } else {
            count = 0
        }
        for (index in 0 until count) {
            val metadata = GlyphEntry(this, index)
            val idTable = metadata.table()
            val idOffset = idTable.offset(4)
            // A missing id field becomes codepoint 0.
            val codepoint = if (idOffset != 0) (idTable.buffer as ByteBuffer).getInt(idOffset + idTable.position) else 0
            val charIndex = index * 2
            Character.toChars(codepoint, this.c as CharArray, charIndex)
            val lengthTable = metadata.table()
            val lengthOffset = lengthTable.offset(16)
            val codepointsLength: Int
            if (lengthOffset != 0) {
                val position = lengthOffset + lengthTable.position
                val vectorStart = (lengthTable.buffer as ByteBuffer).getInt(position) + position
                codepointsLength = (lengthTable.buffer as ByteBuffer).getInt(vectorStart)
            } else {
                codepointsLength = 0
            }
            // Every entry needs at least one codepoint, otherwise construction fails here.
            Preconditions.checkArgument(codepointsLength > 0, "invalid metadata codepoint length")
            val endTable = metadata.table()
            val endOffset = endTable.offset(16)
            val endLength: Int
            if (endOffset != 0) {
                val position = endOffset + endTable.position
                val vectorStart = (endTable.buffer as ByteBuffer).getInt(position) + position
                endLength = (endTable.buffer as ByteBuffer).getInt(vectorStart)
            } else {
                endLength = 0
            }
            // The last valid index of the codepoint vector. For example, a length of 3 gives the
            // range 0..2.
            val end = endLength - 1
            (this.d as GlyphNode).put(metadata, 0, end)
        }
    }

    /**
     * Only valid in role 3, since every value is cast to String. "starred" is always null, so a()
     * never sends it.
     */
    override val params: Map<String, String?>
        get() = mapOf(Pair("drive_id", b as String?), Pair("file_id", c as String?), Pair("name", d as String?), Pair("check_name_mode", e as String?), Pair("starred", null))

    /**
     * Builds a POST to the request's path, with a JSON body made from its non-null query
     * parameters.
     */
    fun a(requestSource: RequestSource): Request {
        val entryDao = Request.Builder()
        entryDao.url(HttpUrl.Builder().apply {
            scheme("https")
            host("openapi.alipan.com")
            addPathSegments(requestSource.path)
        }.build())
        val queryParams = requestSource.params
        val linkedHashMap = LinkedHashMap<Any?, Any?>()
        for (entry in queryParams.entries) {
            // Entries with null values are dropped, so the body has no null fields.
            if (entry.value != null) {
                linkedHashMap[entry.key] = entry.value
            }
        }
        val jSONObject = JSONObject(linkedHashMap).toString()
        entryDao.method(
            "POST",
            jSONObject.toRequestBody(
                "application/json".toMediaTypeOrNull()
            )
        )
        return entryDao.build()
    }

    /**
     * Needs role 2: the session listener must be an AbstractPermissionHelper.
     */
    fun b() {
        ((b as ClientSession).delegate as AbstractPermissionHelper).onStart()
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
     * Returns the first row matching both the id and the generation, or null if no row matches.
     */
    fun d(id: WorkGenerationalId): SystemIdInfo? {
        val roomSQLiteQuery = SqlStatement.acquire(
            "SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?",
            2
        )
        roomSQLiteQuery.bindString(1, id.workSpecId)
        roomSQLiteQuery.bindLong(2, id.generation.toLong())
        val db = b as WorkDatabase_Impl
        db.assertNotSuspendingTransaction()
        val query = DiaryUtils.queryDatabase(db, roomSQLiteQuery, false)
        return try {
            val workSpecIdIndex = CursorColumns.columnIndex(query, "work_spec_id")
            val generationIndex = CursorColumns.columnIndex(query, "generation")
            val systemIdIndex = CursorColumns.columnIndex(query, "system_id")
            if (query.moveToFirst()) {
                SystemIdInfo(query.getString(workSpecIdIndex), query.getInt(generationIndex), query.getInt(systemIdIndex))
            } else {
                null
            }
        } finally {
            // Runs even when reading the row throws. The cursor closes before the statement is
            // released.
            query.close()
            roomSQLiteQuery.release()
        }
    }

    /**
     * Writes one SystemIdInfo inside the database calls b(), c(), o() and j().
     */
    fun f(systemIdInfo: SystemIdInfo) {
        val db = b as WorkDatabase_Impl
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            (c as b_2).insert(systemIdInfo)
            db.setTransactionSuccessful()
        } finally {
            // Runs even if the write throws. In that case setTransactionSuccessful is skipped.
            db.endTransaction()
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

    /**
     * Every call builds a new instance. Role 1 yields a TaskWorker, and every other role treats
     * b..e as ComponentProviders and yields Settings.
     */
    override fun get(): Any {
        when (a_4) {
            1 -> {
                val executor = (b as InstanceProvider).get() as Executor
                val taskStore = (c as InstanceProvider).get() as TaskStore
                val taskScheduler = (d as L_2).get() as TaskScheduler
                val syncGuard = (e as InstanceProvider).get() as SyncGuard
                return TaskWorker(executor, taskStore, taskScheduler, syncGuard)
            }
            else -> {
                val firebaseApp = (b as ComponentProvider).get() as e_2
                val configSource = (c as ComponentProvider).get() as ConfigSource
                val dispatchContext = (d as ComponentProvider).get() as DispatchContext
                val settingsStore = (e as ComponentProvider).get() as SettingsStore
                return Settings(firebaseApp, configSource, dispatchContext, settingsStore)
            }
        }
    }

    /**
     * Valid only when b holds the root LinearLayout.
     */
    override fun getRoot(): View {
        return b as LinearLayout
    }

    /**
     * A network failure only logs and reports through the gateway in b. Nothing is retried.
     */
    override fun onFailure(call: HttpCall, e: IOException) {
        val message = "requestPayByWechat onFailure: ${e.message}"
        Log.e("WechatPayManager", "${Thread.currentThread().name}:$message localizedMessage:null")
        (b as BaiduPanGateway).log("网络请求失败")
    }

    override val path: String
        get() = "adrive/v1.0/openFile/update"

    override fun toString(): String {
        when (a_4) {
            10 -> {
                val alarmString = L_2(javaClass.simpleName)
                alarmString.c(b as JsonWebSignature.Header?, "header")
                alarmString.c(c as JsonWebToken.Payload?, "payload")
                return alarmString.toString()
            }
            else -> return super.toString()
        }
    }

    /**
     * Expects b as the gateway, c as the result adapter, d as the payment handler and e as the
     * Activity. Every outcome is reported through the gateway.
     */
    override fun onResponse(call: HttpCall, response: Response2) {
        val body: ResponseBody? = response.body
        val bodyString: String? = body?.string()
        val code = response.code

        val logMessage = "response $code body $bodyString"
        Log.i("WechatPayManager", "${Thread.currentThread().name}:$logMessage")

        val successful = response.isSuccessful
        val fetchContext = b as BaiduPanGateway

        if (successful) {
            // Any 2xx status with no body is still treated as a failure.
            if (bodyString != null) {
                val adapter = c as JsonAdapter<MyResult<String>?>
                val sdkInitializer = d as WeChatPaymentHandler
                val tryContext = e as Activity
                try {
                    val result = adapter.fromJson(bodyString)

                    // Payment starts only when the result is successful and carries non-null data.
                    // A failed result reports its message, or a generic text when there is none.
                    if (result != null && result.isSuccess()) {
                        val authString = result.getData()
                        if (authString != null) {
                            sdkInitializer.startPay(tryContext, authString, fetchContext)
                        } else {
                            fetchContext.log("购买失败：返回数据为空")
                        }
                    } else {
                        val msg = result?.getMessage() ?: "未知错误"
                        fetchContext.log("购买失败：$msg")
                    }
                } catch (e: Exception) {
                    // Parse errors from the adapter are caught here, so a malformed body never
                    // escapes onResponse.
                    val errorStr = "解析支付参数异常: ${e.message}"
                    Log.e("WechatPayManager", "${Thread.currentThread().name}:$errorStr localizedMessage:null")
                    fetchContext.log("购买失败：数据解析异常")
                }
            } else {
                fetchContext.log("购买失败：响应为空")
            }
        } else {
            // A non-2xx status is reported with its code, and the body is not parsed.
            fetchContext.log("购买失败：服务器错误 $code")
        }
    }
}
