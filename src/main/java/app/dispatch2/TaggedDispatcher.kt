/*
 * Holds one callback class whose instances each play a role chosen by kind and act on the object
 * held in target. It implements countdown, switch and restore-purchase listener interfaces. Each
 * callback casts target to the type it needs, so an instance only works for the callbacks that
 * match its target. A restore result flows to either a sign-in check or an error launch. The
 * companion adds a whitespace test and a Bundle-to-JSON encoder, and two extension properties give
 * other classes' fields the names these callbacks use.
 */
package app.dispatch2

import kotlinx.coroutines.launch
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.camera.core.impl.Quirks
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import androidx.datastore.core.CorruptionException
import androidx.lifecycle.lifecycleScope
import purchase.RestorePurchaseCallback
import app.callback2.PageLifecycleListener
import app.image.option.OptionUpdater
import app.onboarding.PaywallDismissLambda
import app.onboarding.PaywallErrorLambda
import app.onboarding.PaywallSuccessAltLambda
import app.onboarding.PaywallToastLambda
import com.lp.common.uimodule.switcher.SwitchButton.OnCheckedChangeListener as SwitchChangeListener
import app.timer.CountdownListener
import app.toast.ToastHelper
import crypto.request.ValueSupplier
import app.util5.AppUtils
import app.util6.ErrorReporter
import app.wrapper.TaggedWrapper
import garrofen.client.GarrofenBroadcaster
import garrofen.client.ClientSession
import com.github.ihsg.patternlocker.PatternLockerView
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.material.behavior.SwipeDismissBehavior
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.diary.time.lock.feature.filter.TimeLineFilterSwitherView
import com.lp.diary.time.lock.feature.form.ForgetFormActivity
import com.lp.diary.time.lock.feature.guide.onboarding.OnboardingPaywallActivity
import com.lp.diary.time.lock.feature.lock.LockManagerActivity
import com.lp.diary.time.lock.feature.lock.LockType
import com.lp.diary.time.lock.feature.lock.PatternLockActivity
import com.lp.diary.time.lock.feature.mood.CustomMoodCreateActivity
import com.lp.diary.time.lock.feature.panel.sound.SoundRecordView
import com.lp.diary.time.lock.theme.ThemeDesignActivity
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.Buffer
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.StringTokenizer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeoutException
import org.json.JSONException
import org.json.JSONObject

/**
 * Callback object shared by many features; [kind] selects the role an instance plays
 * and [target] holds the object it works on.
 */
class TaggedDispatcher(
    val kind: Int,
    var target: Any?
) :
    CountdownListener,
    SwitchChangeListener,
    RestorePurchaseCallback {

    /**
     * flag is ignored and target starts null, so any callback that casts target needs target
     * assigned first.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(kind: Int, flag: Boolean) : this(kind, null)
    companion object {

        @JvmStatic
        fun isWhitespaceCode(i: Int): Boolean {
            // Matches space, tab, carriage return and line feed only; 11 (vertical tab) or 12
            // (form feed) return false.
            return i == 32 || i == 9 || i == 13 || i == 10
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun bundleToJson(bundle: Bundle, name: String): String {
            val event = JSONObject()
            val parameters = JSONObject()
            for (key in bundle.keySet()) {
                parameters.put(key, bundle[key])
            }
            event.put("name", name)
            event.put("parameters", parameters)
            return event.toString()
        }

    }

    fun onLoginCheck() {
        val hadLogin = ErrorReporter.getInstance().hadLogin()
        // The cast comes before the branch, so both paths need target to be an
        // OnboardingPaywallActivity.
        val activity = target as OnboardingPaywallActivity
        if (hadLogin) {
            // A signed-in user gets a cloud-drive background sync, wrapped with kind 10. The
            // return keeps the success lambda from also running.
            ErrorReporter.getInstance().executeBackgroundSyncCloudDrive(TaggedWrapper(10, activity))
            return
        }
        // Runs on a fresh MainScope, which is the main dispatcher, not the activity's
        // lifecycleScope.
        kotlinx.coroutines.MainScope().launch(block = PaywallSuccessAltLambda(activity) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
    }

    override fun onForgetFormReady() {
        val ob = target as ForgetFormActivity
        // The deadline is cleared before the isFinishing check, so the countdown state resets even
        // for a finishing activity.
        ob.lastSentAt = 0L
        if (ob.isFinishing) {
            return
        }
        (ob.binder.actionView as TextView).isEnabled = true
        val binder = ob.binder
        val text = ob.getString(2131952919)
        (binder.actionView as TextView).text = text
    }

    override fun onCheckedChanged(button: SwitchButton, z: Boolean) {
        val timeLineFilterSwitherView = target as TimeLineFilterSwitherView
        // While the view is applying its own state, switch events are ignored so applyFilterSwitch
        // does not run again.
        if (!timeLineFilterSwitherView.isUpdatingState) {
            timeLineFilterSwitherView.secondSwitchChecked = z
            timeLineFilterSwitherView.applyFilterSwitch()
        }
    }

    /**
     * The restore answer of the onboarding paywall (kind 12): a restore goes on as a sign-in check,
     * anything else shows the restore error.
     */
    override fun onRestoreResult(restored: Boolean) {
        if (restored) onLoginCheck() else launchPaywallFlow()
    }

    fun launchPaywallFlow() {
        // Shows the restore error through PaywallErrorLambda on a fresh MainScope.
        kotlinx.coroutines.MainScope().launch(block = PaywallErrorLambda(target as OnboardingPaywallActivity) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
    }

    override fun showAttemptCount(i: Int) {
        val ob = target as ForgetFormActivity
        if (ob.isFinishing) {
            return
        }
        val binder = ob.binder
        // The count i is passed as the format argument of the string resource.
        val text = ob.getString(2131953534, Integer.valueOf(i))
        (binder.actionView as TextView).text = text
    }

    override fun toString(): String {
        // Kind 0 prints the class name around a HashMap, for example
        // "app.dispatch2.TaggedDispatcher[entries={a=1}]". Kind 26 prints the ConcurrentHashMap
        // alone, and every other kind uses Object.toString.
        return when (this.kind) {
            0 -> TaggedDispatcher::class.java.name + "[entries=" + (target as HashMap<*, *>) + "]"
            26 -> (target as ConcurrentHashMap<*, *>).toString()
            else -> super.toString()
        }
    }
}

// ForgetFormActivity's countdown state and its send-code text as the countdown callbacks (kind 8)
// name them: the wall-clock deadline of the last sent code and the text that re-enables sending.
private var ForgetFormActivity.lastSentAt: Long
    get() = deadline
    set(value) { deadline = value }

/**
 * A read-only alias of bitmapCache. The callbacks cast it to TextView, so it must hold one when
 * they run.
 */
private val app.notebook.ui.NotebookStyle.actionView: Any?
    get() = bitmapCache
