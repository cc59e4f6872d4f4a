// Library copies moved verbatim out of DispatchAdapter.kt: CameraX
// VideoEncoderSession (onEncoderFailed) and FutureChain (attachCompleter), Alipay PayTask
// (dismissLoading2), Crashlytics settings (parseSettings, whose only caller is the Crashlytics copy
// NotebookStyle.loadCachedSettings, itself never called) and Firebase JSON encoding (toJsonString).
// Nothing else calls them. This file stays in pending.
//
package app.wrapper

import async.AppLogger
import chain.FutureChain
import checks.Preconditions
import com.alipay.sdk.app.PayTask
import com.google.android.gms.internal.measurement.w1_2
import encoding.EncoderConfig
import json.encoding.JsonEncoderContext
import app.feature.AppBridge
import app.http.util.URIBuilder
import java.io.StringWriter
import org.json.JSONException
import settings.ReportSettings
import app.sticker.StickerTools
import org.json.JSONObject
import app.common2.FlagProvider
import android.util.Log
import java.io.IOException

private class DispatchAdapterLibraryCopy(@JvmField val tag: Int, @JvmField val target: Any?) {

    fun onEncoderFailed(th: Throwable) {
        w1_2.H("VideoEncoderSession", "VideoEncoder configuration failed.", th)
        (target as URIBuilder).clearParams()
    }
    fun dismissLoading2() {
        (target as PayTask).dismissLoading()
    }
    fun attachCompleter(completer: AppLogger): Any {
        val chain = target as FutureChain
        // A completer may be attached only once. A second call fails the state check.
        Preconditions.checkState("The result can only set once!", chain.completer == null)
        chain.completer = completer
        return "FutureChain[" + chain + "]"
    }
    @Throws(JSONException::class)
    fun parseSettings(jSONObject: JSONObject): ReportSettings {
        // A missing "settings_version" throws JSONException. Any version other than 3 is logged
        // and parsed with the default transform.
        val i = jSONObject.getInt("settings_version")
        return when (i) {
            3 -> AppBridge(
                8
            ).parseConfig(target as FlagProvider, jSONObject)
            else -> {
                Log.e(
                    "FirebaseCrashlytics",
                    "Could not determine SettingsJsonTransform for settings version " + i + ". Using default settings values.",
                    null
                )
                StickerTools(8).parseConfig(target as FlagProvider, jSONObject)
            }
        }
    }
    /**
     * An IOException is swallowed, so the result may be partial or empty JSON.
     */
    fun toJsonString(obj: Any?): String {
        val stringWriter = StringWriter()
        try {
            val config = target as EncoderConfig
            val encoderContext = JsonEncoderContext(
                stringWriter,
                config.objectEncoders,
                config.valueEncoders,
                config.fallbackEncoder,
                config.ignoreNullValues
            )
            encoderContext.encodeValue(obj)
            encoderContext.close()
            encoderContext.jsonWriter.flush()
        } catch (e: IOException) {
        }
        return stringWriter.toString()
    }
}
