/*
 * Holds a kind code and an untyped target, and offers UI actions that each cast the target to the
 * type they need. The rating prompt lazily sets up the shared preference store and shows the
 * dialog only until it has been rated. A successful diary save notifies observers and counts the
 * save. It then either finishes the editor or overlays a looping Lottie transition and launches
 * its delayed playback job. A target of the wrong type makes the cast in the called method throw.
 */
package app.measurement

import kotlinx.coroutines.launch
import app.dorsanor.playLottieWithDelay
import android.app.BroadcastOptions
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.exoplayer.drm.DrmSession
import app.ad.EditorLambda
import app.backup.DiaryState
import app.common.util.AppContextProvider
import app.common2.PrefsStore
import app.common2.ProbeSupplier
import app.common2.SuffixLookup
import app.dialog4.RatingDialogs
import layout.PreferenceFactory as PrefsUtil
import app.progress2.BackgroundSyncCallback
import app.settings.AppSettingsUtils
import com.google.android.gms.tasks.TaskCompletionSource
import app.util6.ErrorReporter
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
) {

    /**
     * Only kind 7 works here: it gets a fresh task as its target, and any other kind throws
     * IllegalStateException from error().
     */
    constructor(kind: Int) : this(kind, if (kind == 7) TaskCompletionSource<Any?>().task else error("Firebase consent map: library copy, see TaskDispatcherLibraryCopies.kt"))

    /**
     * Leaves target null, so neither UI method can cast it to an activity.
     */
    constructor(kind: Int, @Suppress("UNUSED_PARAMETER") supplementary: Boolean) : this(kind, null)

    fun maybeShowRatePrompt() {
        // Lazily creates the shared preferences store
        if (PrefsStore.instance == null) {
            val appContext = AppContextProvider.context
            val store = PrefsStore(17)
            PrefsStore.preferences = PrefsUtil.open(0, appContext.applicationContext, appContext.packageName, "_preferences")
            PrefsStore.instance = store
        }
        // Asserts that the store now exists; the reads below go through static members.
        PrefsStore.instance!!
        // A missing HAD_RATE flag counts as false, so a user who has never rated sees the prompt.
        if (!PrefsStore.getBoolean("HAD_RATE", false)) {
            var fromGoogle = true
            // If reading the channel name throws, fromGoogle stays true.
            try {
                if (ErrorReporter.getInstance().channleName != "Google") {
                    fromGoogle = false
                }
            } catch (_: Exception) {
            }
            RatingDialogs.showRatingDialog(target as androidx.appcompat.app.AppCompatActivity, PrefsStore(25), fromGoogle)
        }
    }

    fun onDiarySaved(success: Boolean) {
        // A failed save changes nothing: no notification, count or UI.
        if (!success) return
        DiaryState.updateLiveData.postValue(true)
        ErrorReporter.getInstance().incrementDiarySaveCount()

        // Mode 2 skips the transition and closes the editor at once; every other mode shows the
        // overlay.
        if (AppSettingsUtils.save_animation_mode != 2) {
            val activity = target as DiaryEditorActivity

            val transition = DorsaNorViewLottie(activity)
            activity.transitionView = transition
            val composeView = activity.binding.root
            val parent = composeView as ViewGroup
            val l = EditorLambda(activity, 3)
            // Releases whatever the transition held before a new container is inflated for it.
            transition.release()
            // Inflated without attaching, so the texts can be set before the view is added to the
            // parent.
            val inflate = LayoutInflater.from(transition.context).inflate(R.layout.layout_ad_transition, parent, false) as ConstraintLayout
            transition.container = inflate
            val lottieAnimationView = inflate.findViewById<LottieAnimationView>(R.id.lottieAnimationView)
            val textView = transition.container?.findViewById<TextView>(R.id.textViewTransition)
            val textView2 = transition.container?.findViewById<TextView>(R.id.textViewCountDown)
            val textView3 = transition.container?.findViewById<TextView>(R.id.button)
            transition.animationView = lottieAnimationView
            // A repeat count of -1 makes the animation loop until it is stopped.
            lottieAnimationView?.setRepeatCount(-1)
            if (lottieAnimationView != null) {
                lottieAnimationView.playAnimation()
            }

            // Custom text is used only in mode 1 and only when it is non-empty; otherwise a random
            // resource is picked, e.g. with 3 ids nextInt(3) gives an index from 0 to 2.
            if (AppSettingsUtils.save_animation_mode == 1 && AppSettingsUtils.save_animation_text.isNotEmpty()) {
                textView?.setText(AppSettingsUtils.save_animation_text)
            } else if (textView != null) {
                val ids = DorsaNorViewLottie.animationResIds
                if (ids.isEmpty()) {
                    throw NoSuchElementException("Collection is empty.")
                }
                textView.setText(androidx.work.impl.model.f.k(ids[Random.Default.nextInt(ids.size)].toInt()))
            }
            // When an interstitial cannot be shown now, the countdown and button are hidden.
            if (!ErrorReporter.getInstance().canShowInterstitialAdNow()) {
                textView2?.setVisibility(View.GONE)
                textView3?.setVisibility(View.GONE)
            }

            parent.addView(transition.container)
            // Logs a fixed countdown of 1.0 seconds, formatted to one decimal place.
            val msg = "倒计时时长: " + String.format("%.1f", 1.0f) + "秒"
            com.tencent.mm.opensdk.modelbiz.a_2.v(Thread.currentThread().getName(), ":", msg, "DorsaNorViewLottie")

            // Cancels any earlier playback job, so that only one delayed playback runs for this
            // transition.
            val oldJob = transition.job
            oldJob?.cancel(null)
            transition.job = transition.scope.launch { playLottieWithDelay(l) }
        } else {
            (target as DiaryEditorActivity).finish()
        }
    }
}
