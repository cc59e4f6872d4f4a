package app.measurement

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
import app.timelock.Consumer2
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

class TaskDispatcher(
    val kind: Int,
    var target: Any?,
) : CancelAction, ContentsRow, Consumer2, ErrorListener, BackgroundSyncCallback,
    Disposable {

    /**
     * Kind 7 targets a Task2; every other kind starts with an empty consent map keyed by zzjk.
     */
    constructor(kind: Int) : this(kind, if (kind == 7) Task2() else EnumMap(com.google.android.gms.measurement.internal.zzjk::class.java))

    /**
     * This form leaves the target null, so members that cast the target cannot be used on it.
     */
    constructor(kind: Int, @Suppress("UNUSED_PARAMETER") supplementary: Boolean) : this(kind, null)

    /**
     * Copies the given map, so later setConsent calls do not write into the caller's map.
     */
    constructor(other: EnumMap<com.google.android.gms.measurement.internal.zzjk, ActivityFlow>) : this(0, EnumMap(com.google.android.gms.measurement.internal.zzjk::class.java).also { it.putAll(other) })

    override fun onSuccess(result: Void?) {}

    override fun maybeShowRatePrompt() {
        // Lazily creates the shared preferences store
        if (PrefsStore.instance == null) {
            val appContext = AppContextProvider.context
            val store = PrefsStore(17)
            PrefsStore.preferences = PrefsUtil.open(0, appContext.applicationContext, appContext.packageName, "_preferences")
            PrefsStore.instance = store
        }
        PrefsStore.instance!!
        // Once HAD_RATE is true the prompt is never shown.
        if (!PrefsStore.getBoolean("HAD_RATE", false)) {
            // Stays true if the channel lookup throws, so a failed lookup is treated as the Google
            // channel.
            var fromGoogle = true
            try {
                if (ErrorReporter.getInstance().channleName != "Google") {
                    fromGoogle = false
                }
            } catch (_: Exception) {
            }
            RatingDialogs.showRatingDialog(target as androidx.appcompat.app.AppCompatActivity, PrefsStore(25), fromGoogle)
        }
    }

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

    override fun onDiarySaved(success: Boolean) {
        // A failed save changes nothing, so no transition is shown and the activity stays open.
        if (!success) return
        DiaryState.updateLiveData.post(true)
        ErrorReporter.getInstance().incrementDiarySaveCount()

        // A retryCount of 2 skips the transition and closes the editor at once.
        if (AppSettingsUtils.save_animation_mode != 2) {
            val activity = target as DiaryEditorActivity

            val transition = DorsaNorViewLottie(activity)
            activity.transitionView = transition
            val composeView = activity.binder.c
            val parent = composeView as ViewGroup
            val l = EditorLambda(activity, 3)
            transition.release()
            val inflate = LayoutInflater.from(transition.context).inflate(R.layout.layout_ad_transition, parent, false) as ConstraintLayout
            transition.container = inflate
            val lottieAnimationView = inflate.findViewById<LottieAnimationView>(R.id.lottieAnimationView)
            val textView = transition.container?.findViewById<TextView>(R.id.textViewTransition)
            val textView2 = transition.container?.findViewById<TextView>(R.id.textViewCountDown)
            val textView3 = transition.container?.findViewById<TextView>(R.id.button)
            transition.animationView = lottieAnimationView
            // -1 makes the animation repeat without end.
            lottieAnimationView?.setRepeatCount(-1)
            if (lottieAnimationView != null) {
                lottieAnimationView.k.add(com.airbnb.lottie.g.PLAY_OPTION)
                lottieAnimationView.e.k()
            }

            // The theme name replaces the random text only when retryCount is 1 and the name is
            // non-empty.
            if (AppSettingsUtils.save_animation_mode == 1 && AppSettingsUtils.save_animation_text.isNotEmpty()) {
                textView?.setText(AppSettingsUtils.save_animation_text)
            } else if (textView != null) {
                val ids = DorsaNorViewLottie.animationResIds
                // Mirrors Kotlin's random() on an empty collection, which throws instead of
                // indexing with nextInt(0).
                if (ids.isEmpty()) {
                    throw NoSuchElementException("Collection is empty.")
                }
                textView.setText(androidx.work.impl.model.f.k(ids[Random.Default.nextInt(ids.size)].toInt()))
            }
            // When an interstitial cannot be shown now, the countdown and button are hidden (8 is
            // View.GONE).
            if (!ErrorReporter.getInstance().canShowInterstitialAdNow()) {
                textView2?.setVisibility(8)
                textView3?.setVisibility(8)
            }

            parent.addView(transition.container)
            val msg = "倒计时时长: " + String.format("%.1f", 1.0f) + "秒"
            com.tencent.mm.opensdk.modelbiz.a_2.v(Thread.currentThread().getName(), ":", msg, "DorsaNorViewLottie")

            val oldJob = transition.job
            // The previous job is cancelled before a new one is launched, so only one countdown
            // runs per transition.
            oldJob?.cancel(null)
            val coroutineScope = DorsaNorCoroutine(l, null)
            transition.job = transition.scope.launch(block = coroutineScope as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
        } else {
            (target as DiaryEditorActivity).finish()
        }
    }
}
