/*
 * Holds one of several roles, chosen by its constructor, in four untyped slots whose meaning
 * depends on that role. The four-string constructor builds a create-file request: toParams reads
 * the slots back as parameters, and getEndpoint gives the fixed path. The other constructor makes
 * a response handler. onResponse parses the body with the adapter in second and maps each product
 * to a ProductInfo. It then posts the list to the Activity in third, for the ResultCallback in
 * fourth. getRoot exposes first as a view.
 */
package app.bridge2

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.RectF
import android.media.AudioTrack
import android.media.MediaMuxer
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import androidx.camera.core.impl.CameraInfoInternal
import androidx.camera.core.impl.EncoderProfilesProvider
import androidx.camera.core.impl.EncoderProfilesProxy
import androidx.camera.video.internal.encoder.EncodeException
import androidx.media3.common.util.C_2
import androidx.media3.common.util.q_2
import androidx.paging.D_2
import androidx.paging.I1_2
import app.notebook.ui.BitmapLruCache
import app.notebook.ui.CoinBitmapDrawable
import app.notebook.ui.CoverConfiguration
import app.notebook.ui.ClosedCoverLoader
import app.notebook.ui.RenderConfigKey
import billing.HalfYearPeriod
import billing.OneYearPeriod
import billing.OtherPeriod
import billing.PermanentPeriod
import billing.ProductPeriod
import binding.RootProvider
import call.HttpCall
import callback.PairCallback
import callback.ResultCallback
import checks.Checks
import cloud.alvania.DriveRequest
import com.google.android.gms.internal.measurement.D3_2
import com.google.android.gms.internal.measurement.w1_2
import com.lp.channel.china.pay.common.ProductType
import com.lp.channel.china.pay.data.ServerProductList
import com.lp.common.core.bean.MyResult
import com.lp.diff.common.data.ProductInfo
import com.squareup.moshi.JsonAdapter
import common.CommonUtils
import consumer.ErrorSink
import cue.SubtitleCue
import encoder.BufferedChunk
import encoder.EncodedChunk
import encoder.EncoderInfoFinder
import encoder.EncoderListener
import future.FutureCompleter
import http.HttpCallback
import http.HttpResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lambda.HolderLambda
import lazyvalue.LazyValue
import measurement.Flags
import measurement.MeasurementService
import measurement.PreferenceStore
import notebook.Notebook
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import output.OutputListener
import paging.PagingController
import pgs.CueBuilder
import recorder.RecordingInfo
import recorder.VideoQuality
import recorder.VideoRecorder
import routing.RoutingListener
import subtitle.CueParser
import subtitle.ParseOptions
import subtitle.TimedCues
import kotlinx.coroutines.sync.Mutex
import tools.ToolsListener
import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.Objects
import java.util.concurrent.locks.ReentrantLock
import java.util.zip.Inflater

// App roles of DataHolder (Aliyun Drive create-file request, China purchase product-list callback, panel root)
// moved verbatim: no call site in the tree constructs these kinds.
private class DataHolderUnreached : RootProvider, HttpCallback, DriveRequest {
    /**
     * This is 2 for the request constructor and caller-chosen otherwise. No method here branches
     * on it in a way that changes the result.
     */
    val kind: Int
    /**
     * first through fourth have no fixed type, and each method casts them for its own role. A slot
     * filled by the wrong constructor makes that cast throw ClassCastException.
     */
    val first: Any?
    val second: Any?
    var third: Any? = null
    var fourth: Any? = null

    /**
     * third takes the KeyEvent.Callback, but onResponse casts it to Activity, so an Activity must
     * be passed for the response path. fourth must be a ResultCallback for the same reason.
     */
    constructor(kind: Int, callback: KeyEvent.Callback?, first: Any?, second: Any?, fourth: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = callback
        this.fourth = fourth
    }

    /**
     * The four strings map one-to-one to drive_id, parent_file_id, name and type in toParams.
     */
    constructor(driveId: String?, parentFileId: String, name: String, type: String?) {
        this.kind = 2
        this.first = driveId
        this.second = parentFileId
        this.third = name
        this.fourth = type
    }

    /**
     * Every key is always present, with unused upload fields mapped to null rather than left out.
     * check_name_mode is fixed to "refuse".
     */
    override fun toParams(): Map<String, String?> {
        return mapOf(
            "drive_id" to (this.first as String?),
            "parent_file_id" to (this.second as String?),
            "name" to (this.third as String?),
            "type" to (this.fourth as String?),
            "check_name_mode" to "refuse",
            "part_info_list" to null,
            "streams_info" to null,
            "pre_hash" to null,
            "size" to null,
            "content_hash" to null,
            "content_hash_name" to null,
            "proof_code" to null,
            "proof_version" to null,
            "local_created_at" to null,
            "local_modified_at" to null
        )
    }

    /**
     * Both branches cast first the same way, so first must be a LinearLayout for every kind.
     */
    override fun getRoot(): View {
        return when (kind) {
            7 -> this.first as LinearLayout
            else -> this.first as LinearLayout
        }
    }

    /**
     * Only a log line is written. The ResultCallback in fourth is not called on failure.
     */
    override fun onFailure(call: HttpCall, e: IOException) {
        Log.e(
            "ChinaPurchaseManager",
            Thread.currentThread().name + ":getPurchaseProductInfoList onFailure localizedMessage:null"
        )
    }

    /**
     * The same path is returned whatever the kind.
     */
    override fun getEndpoint(): String {
        return "adrive/v1.0/openFile/create"
    }

    @Suppress("UNCHECKED_CAST")
    override fun onResponse(call: HttpCall, response: HttpResponse) {
        // An unsuccessful response, a missing body or JSON, a failed result or null data all
        // return without calling the callback.
        if (response.isSuccessful()) {
            val body = response.body
            val json = body?.B()
            if (json != null) {
                CommonUtils.log(null, "ChinaPurchaseManager", "getPurchaseProductInfoList bodyJson:$json")
                // The cast to the adapter type is unchecked. Moshi's fromJson can throw on
                // malformed JSON, and that exception leaves onResponse.
                val result = (this.second as JsonAdapter<MyResult<ServerProductList>>).fromJson(json)
                CommonUtils.log(null, "ChinaPurchaseManager", "getPurchaseProductInfoList result:$result")
                if ((result?.isSuccess() ?: false) && result != null) {
                    val data = result.data
                    if (data != null) {
                        val products = ArrayList<ProductInfo>()
                        for (product in data.productList) {
                            val subjectId = product.subjectId
                            // Any subjectId that matches none of the three known codes becomes
                            // OtherPeriod.
                            val period: ProductPeriod = when (subjectId) {
                                ProductType.PERMANENT.code -> PermanentPeriod()
                                ProductType.ONE_YEAR.code -> OneYearPeriod()
                                ProductType.HALF_YEAR.code -> HalfYearPeriod()
                                else -> OtherPeriod()
                            }
                            val subjectId2 = product.subjectId
                            val title = product.title
                            val description = product.desc
                            val formatValue = product.formatValue
                            val realValue = product.realValue.toDoubleOrNull()
                            // The price is stored in thousandths. For example, "12.5" gives 12500.
                            // An unparsable value uses -1.0, giving -1000.
                            val price = ((realValue ?: -1.0) * 1000L).toLong()
                            // Values below -1 collapse to -1. The unparsable case above (-1000)
                            // therefore becomes -1, while "0.0004" gives 0 and is kept.
                            val productPrice = if (price >= -1L) price else -1L
                            products.add(ProductInfo(subjectId2, title, description, formatValue, period, productPrice, product))
                        }
                        // The task carries the callback, code 17 and the finished list. It is
                        // handed to the Activity's UI thread instead of running on the thread that
                        // delivered the response.
                        val task = androidx.camera.core.impl.G_2(this.fourth as ResultCallback, 17, products)
                        (this.third as Activity).runOnUiThread(task)
                    }
                }
            }
        }
    }
}
