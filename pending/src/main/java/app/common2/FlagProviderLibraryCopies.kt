// Library copies moved verbatim out of FlagProvider. The tree
// builds FlagProvider as the image-compression switch listener (12), a recorder state listener (7)
// and flag sources; these overrides copy library internals that nothing reaches: Glide bitmap
// pool callbacks (allocateBitmap, createBitmap, recycleBitmap, onResult), OkHttp-style request
// building (bindTo, applyMethodOverride), an OAID identifier reader (getDeviceId), Apache
// HttpClient's cookie spec constructor, Alipay's device data report (reportDeviceData) and
// small listener no-ops of those SDKs. The original class header is kept below. Stays in pending.
package app.common2

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.camera.core.impl.C0
import app.cookie.CookieSpecHolder
import app.device.DeviceDataInput
import app.device.DeviceDataOutput
import app.feature.FlagValueHolder
import app.http.body.FormBody
import app.http.url.EmptyRequestBody
import app.http.url.FormEncodedParser
import app.http.url.RequestBuilder
import app.identifier.IdentifierHolder
import app.math.MathUtils
import app.model.ModelListener
import app.net.DataListener
import app.net.FlagCallback
import app.net.FrameObserver
import app.net.RequestHandler
import app.net.ResultCallback
import app.report.ReportRunnable
import app.sensor.CapabilityChecker
import app.sensor.ClearListener
import app.sensor.LevelListener
import app.sensor.ParamSource
import app.sensor.ReportingSink
import com.alipay.tscenter.biz.rpc.report.general.DataReportService
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult
import org.apache.http.impl.cookie.BrowserCompatSpecFactory.SecurityLevel
import app.measurement.FlagValueSource
import com.lp.common.uimodule.switcher.SwitchButton.OnCheckedChangeListener as SwitchListener

private class FlagProviderLibraryCopies(@JvmField val kind: Int) :
    ResultCallback, ClearListener, RequestHandler, DataListener, FrameObserver, ModelListener, ParamSource,
    ReportingSink, LevelListener, CapabilityChecker, SwitchListener, FlagValueSource, FlagValueHolder
{

    // Constructor for kind 6: creates a CookieSpecHolder with the default security level.
    constructor() : this(6) {
        CookieSpecHolder(null, SecurityLevel.SECURITYLEVEL_DEFAULT)
    }

    override fun onCallback(
        callback: FlagCallback
    ) {

    }

    override fun allocateBitmap(
        width: Int,
        height: Int,
        config: Bitmap.Config?
    ): Bitmap {
        return Bitmap.createBitmap(width, height, config)
    }

    override fun createBitmap(
        width: Int,
        height: Int,
        config: Bitmap.Config?
    ): Bitmap {
        return Bitmap.createBitmap(width, height, config)
    }

    override fun onClear() {

    }

    override fun bindTo(
        request: RequestBuilder
    ) {
        request.owner = this
    }

    override fun getProperty(
        key: String,
        defaultValue: String
    ): String? {
        return null
    }

    // POST is never overridden. GET is overridden only when its encoded form params exceed 2048
    // characters. Any other method is overridden when the rules do not support it.
    override fun applyMethodOverride(
        request: RequestBuilder
    ) {
        // Determine whether to override method (e.g., when GET with oversized query or method not allowed).
        val shouldOverride = when {
            request.method == "POST"                -> false
            request.method == "GET" &&
                    request.formParams.toUrlString().length > 2048 -> true
            else                                    -> !request.rules.supportsMethod(request.method)
        }
        if (!shouldOverride) return

        // The method is captured before setMethod replaces it, because the header must carry the
        // method the caller asked for.
        val originalMethod = request.method
        // Switch to POST and record the original method in X-HTTP-Method-Override header.
        request.setMethod("POST")
        request.headers.setHeader(
            originalMethod,
            "X-HTTP-Method-Override"
        )
        // For GET, the query params move into a form body. formParams is then cleared so the
        // params travel only in the body.
        if (originalMethod == "GET") {
            // Move query params into a new form body for POST.
            val paramsCopy = request.formParams.clone()
            val formBody = FormBody(FormEncodedParser.contentType).apply {
                params = paramsCopy
            }
            request.body = formBody
            request.formParams.clear()
        } else if (request.body == null) {
            // Ensure there is an empty body if none was provided.
            request.body = EmptyRequestBody()
        }
    }

    // Returns null when the context is null, the manager or method is unset, the call returns
    // null, or the call throws. A non-String result also fails the cast inside the try and is
    // logged, not thrown.
    override fun getDeviceId(context: Context?): String? {
        if (context !== null && IdentifierHolder.managerClass != null && IdentifierHolder.manager != null) {
            val manager = IdentifierHolder.manager
            val method = IdentifierHolder.idMethod
            if (manager != null && method != null) {
                try {
                    val result = method.invoke(manager, context)
                    if (result != null) return result as String
                } catch (e: Exception) {
                    Log.e("IdentifierManager", "invoke exception!", e)
                }
            }
        }
        return null
    }

    override fun recycleBitmap(
        bitmap: Bitmap
    ) {
        // After recycle the bitmap's pixels are released, and the bitmap must not be drawn or read
        // again.
        bitmap.recycle()
    }

    override fun release(
        callback: FlagCallback
    ) {
        callback.finish()
    }

    override fun onLevelChanged(
        to: Int
    ) {

    }

    override fun canTransition(config: C0): Boolean {
        return false
    }

    override fun onReset() {

    }

    @Throws(InterruptedException::class)
    fun reportDeviceData(
        deviceDataInput: DeviceDataInput?
    ): DeviceDataOutput? {
        // A null input gives a null request, and the method then returns null without reporting.
        val request = if (deviceDataInput == null) null else {
            DataReportRequest().apply {
                os = deviceDataInput.os
                rpcVersion = deviceDataInput.rpcVersion
                bizType = "1"
                val map1 = HashMap<String, String>()
                this.bizData = map1
                map1.put("apdid", deviceDataInput.apdid)
                bizData.put("apdidToken", deviceDataInput.apdidToken)
                bizData.put("umidToken", deviceDataInput.umidToken)
                bizData.put("dynamicKey", deviceDataInput.dynamicKey)
                deviceData = deviceDataInput.deviceData
            }
        }
        // reporter must be set before this runs. Otherwise the !! throws, even when
        // deviceDataInput is null.
        val handler = reporter!!

        val result: DataReportResult?
        if (request == null) {
            result = null
        } else {
            if (handler.delegate as DataReportService? != null) {
                // The static result is cleared before the worker thread starts, so a value left
                // from an earlier call is not read as this call's answer.
                MultiTypeHandler.lastReportResult = null
                val task = ReportRunnable(25, handler, request, false)
                val thread = Thread(task)
                thread.start()

                // The countdown drops by 50 for each 50 ms sleep. The wait ends as soon as
                // lastReportResult is non-null, or after 6001 sleeps (about 300 s). Thread.sleep
                // is why this method declares InterruptedException.
                var cnt = 300000
                while (MultiTypeHandler.lastReportResult === null && cnt >= 0) {
                    Thread.sleep(50L)
                    cnt -= 50
                }
            }
            result = MultiTypeHandler.lastReportResult
        }

        // Defaults for success, resultCode and apseDegrade stand only when the result has no such
        // data. A null result returns null instead of this object.
        val output = DeviceDataOutput()
        output.success = false
        output.resultCode = ""
        output.apseDegrade = ""
        if (result == null) {
            return null
        } else {

            output.success = result.success
            output.resultCode = result.resultCode

            val resultData = result.resultData

            if (resultData != null) {
                output.apdid = resultData["apdid"]
                output.apdidToken = resultData["apdidToken"]
                output.dynamicKey = resultData["dynamicKey"]
                output.timeInterval = resultData["timeInterval"]
                output.webrtcUrl = resultData["webrtcUrl"]
                val flags = resultData["drmSwitch"]
                output.reserved = ""


                // Only character 0 and character 2 of drmSwitch are used, and character 1 is
                // skipped. For example, "abc" gives primary "a" and secondary "c". A two-character
                // value sets only the primary.
                if (MathUtils.hasText(flags)) {

                    if ((flags as String).length >= 1) {
                        val first = flags.substring(0, 1)
                        output.drmSwitchPrimary = first
                    }

                    if (flags.length >= 3) {
                        val third = flags.substring(2, 3)
                        output.drmSwitchSecondary = third
                    }
                }

                // apseDegrade stays "" unless the key is present. A present key with a null value
                // sets it to null.
                if (resultData.containsKey("apse_degrade")) {
                    output.apseDegrade = resultData["apse_degrade"]
                }

            }
        }

        return output
    }

    override fun onResult(source: ResultCallback, bitmap: Bitmap) {

    }

}
