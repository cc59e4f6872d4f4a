package app.measurement

// Members of TaskDispatcher that copy library internals: Firebase Analytics' deferred deep link
// response and consent map, Remote Config's network response and config cache provider, media3's
// DRM session getters, a Tasks success/failure callback. Nothing in the tree calls them (the app
// uses TaskDispatcher for maybeShowRatePrompt and onDiarySaved). Moved here verbatim; this file
// stays in pending.

import kotlinx.coroutines.launch
import android.app.BroadcastOptions
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.exoplayer.drm.DrmSession
import app.dorsanor.DorsaNorCoroutine
import app.ad.EditorLambda
import app.backup.DiaryState
import app.common.util.AppContextProvider
import app.callbacks.ErrorListener
import app.common2.PrefsStore
import app.common2.ProbeSupplier
import app.common2.SuffixLookup
import app.compat.BroadcastCompat
import app.config.ConfigCache
import app.dialog4.RatingDialogs
import app.drm.DrmConfig
import app.events.Event
import app.holder.ContextHolder
import app.inject.Disposable
import app.prefs.PrefsUtil
import app.progress2.BackgroundSyncCallback
import app.settings.AppSettingsUtils
import app.tasks.Task2
import app.timelock.ChallengeActionCallback
import app.util6.ErrorReporter
import app.util7.Closeable2
import com.airbnb.lottie.LottieAnimationView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.ad.DorsaNorViewLottie
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import kotlin.random.Random
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.EnumMap
import java.util.NoSuchElementException
import java.util.UUID

private class TaskDispatcherLibraryCopies(val kind: Int, var target: Any?) : CancelAction, ContentsRow, ChallengeActionCallback, ErrorListener, BackgroundSyncCallback, Disposable {

    /**
     * Copies the given map, so later setConsent calls do not write into the caller's map.
     */
    constructor(other: EnumMap<com.google.android.gms.measurement.internal.zzjk, ActivityFlow>) : this(0, EnumMap(com.google.android.gms.measurement.internal.zzjk::class.java).also { it.putAll(other) })

    override fun onSuccess(result: Void?) {}

    override fun handleDeepLinkResponse(statusCode: Int, exception: IOException?, body: ByteArray?) {
        val context = target as DeepLinkContext
        val fch = context.logger
        // Only statuses 200, 204 and 304 go on; any other status logs a warning and stops.
        if (statusCode != 200 && statusCode != 204) {
            if (statusCode != 304) {
                DeepLinkContext.checkReady(fch)
                fch.warning.logPair("Network Request for Deferred Deep Link failed. response, exception", statusCode, exception)
                return
            }
        }
        // A transport exception fails the request even when the status was accepted.
        if (exception != null) {
            DeepLinkContext.checkReady(fch)
            fch.warning.logPair("Network Request for Deferred Deep Link failed. response, exception", statusCode, exception)
            return
        }
        val e0 = context.settings
        DeepLinkContext.checkInitialized(e0)
        // This is set before the body is checked, so an empty, link-less, unparsable or
        // unresolvable response still counts as retrieved.
        e0.deepLinkRetrieved.set(true)
        if (body == null || body.isEmpty()) {
            DeepLinkContext.checkReady(fch)
            fch.info.log("Deferred Deep Link response empty.")
        } else {
            val response = String(body)
            try {
                val jSONObject = JSONObject(response)
                val deepLink = jSONObject.optString("deeplink", "")
                if (TextUtils.isEmpty(deepLink)) {
                    DeepLinkContext.checkReady(fch)
                    fch.info.log("Deferred Deep Link is empty.")
                } else {
                    val gclid = jSONObject.optString("gclid", "")
                    val gbraid = jSONObject.optString("gbraid", "")
                    val gadSource = jSONObject.optString("gad_source", "")
                    val timestamp = jSONObject.optDouble("timestamp", 0.0)
                    val bundle = Bundle()
                    val i = context.linkValidator
                    DeepLinkContext.checkInitialized(i)
                    val deepLinkContext = i.value as DeepLinkContext
                    // The link is valid only if at least one installed activity resolves
                    // ACTION_VIEW for its URI.
                    val validated = if (TextUtils.isEmpty(deepLink)) false else {
                        val pm = deepLinkContext.context.packageManager
                        val intent = Intent("android.intent.action.VIEW", Uri.parse(deepLink))
                        val resolveInfo = pm.queryIntentActivities(intent, 0)
                        resolveInfo != null && !resolveInfo.isEmpty()
                    }
                    if (!validated) {
                        DeepLinkContext.checkReady(fch)
                        fch.warning.logTriple("Deferred Deep Link validation failed. gclid, gbraid, deep link", gclid, gbraid, deepLink)
                    } else {
                        // gbraid and gad_source are added only when non-empty, but gclid is always
                        // added, even as an empty string.
                        if (!TextUtils.isEmpty(gbraid)) bundle.putString("gbraid", gbraid)
                        if (!TextUtils.isEmpty(gadSource)) bundle.putString("gad_source", gadSource)
                        bundle.putString("gclid", gclid)
                        bundle.putString("_cis", "ddp")
                        context.events.logEvent("auto", "_cmp", bundle)
                        if (!TextUtils.isEmpty(deepLink)) {
                            try {
                                val edit = deepLinkContext.context.getSharedPreferences("google.analytics.deferred.deeplink.prefs", 0).edit()
                                edit.putString("deeplink", deepLink)
                                // Preferences have no double type, so the timestamp is stored as
                                // its raw bit pattern (0.0 becomes 0L); Double.longBitsToDouble
                                // restores it.
                                edit.putLong("timestamp", java.lang.Double.doubleToRawLongBits(timestamp))
                                // The broadcast is sent only after a synchronous commit succeeds,
                                // so a receiver can already read the stored link.
                                if (edit.commit()) {
                                    val intent2 = Intent("android.google.analytics.action.DEEPLINK_ACTION")
                                    val appContext = deepLinkContext.context
                                    // From API 34 the broadcast carries the options built by
                                    // BroadcastCompat.configure.
                                    if (Build.VERSION.SDK_INT < 34) {
                                        appContext.sendBroadcast(intent2)
                                    } else {
                                        BroadcastCompat.sendBroadcast(appContext, intent2, BroadcastCompat.configure(BroadcastOptions.makeBasic()).toBundle())
                                    }
                                }
                            } catch (e: RuntimeException) {
                                val fch2 = deepLinkContext.logger
                                DeepLinkContext.checkReady(fch2)
                                fch2.error.logValue(e, "Failed to persist Deferred Deep Link. exception")
                            }
                        }
                    }
                }
            } catch (e: JSONException) {
                DeepLinkContext.checkReady(fch)
                fch.error.logValue(e, "Failed to parse the Deferred Deep Link response. exception")
            }
        }
    }

    override fun onNetworkResponse(url: String?, statusCode: Int, exception: IOException?, body: ByteArray?, headers: Map<String, List<String>>?) {
        val repo = target as ConfigRepository
        repo.handleNetworkResponse(url, statusCode, exception, body, headers)
    }

    fun onEvent(p0: Event?) {}

    fun getTracker(): DrmConfig? = null

    fun getError(): DrmSession.DrmSessionException? = target as DrmSession.DrmSessionException?

    override fun get(): Any {
        val contextHolder = target as ContextHolder
        val context = contextHolder.value as Context
        // Each call builds a new ConfigCache, so callers do not share an instance through this
        // method.
        return ConfigCache(context, SuffixLookup(2), ProbeSupplier(2))
    }

    override fun onFailure(p0: Throwable?) {
        val closeable = target as Closeable2
        closeable.close()
    }

    fun getUuid(): UUID = androidx.media3.common.f.a

    fun getPriority(): Int = 1

    fun onStart(p0: Event?) {}

    fun isEnabled(p0: String?): Boolean = false

    @Suppress("UNCHECKED_CAST")
    fun setConsentFromCode(consentType: com.google.android.gms.measurement.internal.zzjk, code: Int) {
        // Both -20 and 0 map to API, and any code not listed maps to UNSET.
        val status = when (code) {
            -30 -> ActivityFlow.TCF
            -20 -> ActivityFlow.API
            -10 -> ActivityFlow.MANIFEST
            0 -> ActivityFlow.API
            30 -> ActivityFlow.INITIALIZATION
            else -> ActivityFlow.UNSET
        }
        (target as EnumMap<com.google.android.gms.measurement.internal.zzjk, ActivityFlow>)[consentType] = status
    }

    @Suppress("UNCHECKED_CAST")
    fun setConsent(consentType: com.google.android.gms.measurement.internal.zzjk, status: ActivityFlow) {
        (target as EnumMap<com.google.android.gms.measurement.internal.zzjk, ActivityFlow>)[consentType] = status
    }

    @Suppress("UNCHECKED_CAST")
    override fun toString(): String {
        // Only kind 0 holds a consent map, so the other kinds use the default text.
        if (kind != 0) return super.toString()
        // The text is "1" followed by one code per zzjk value in enum order, with UNSET for absent
        // entries.
        val sb = StringBuilder("1")
        for (k in com.google.android.gms.measurement.internal.zzjk.values()) {
            val v = (target as EnumMap<com.google.android.gms.measurement.internal.zzjk, ActivityFlow>)[k] ?: ActivityFlow.UNSET
            sb.append(v.code)
        }
        return sb.toString()
    }

}
