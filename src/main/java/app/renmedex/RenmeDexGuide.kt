/*
 * Wraps one target object whose expected type depends on the method called: a backup activity for
 * the background-run guide, a progress controller for the backup dialog callbacks, a list of
 * futures to cancel, or a flag array. The guide flow starts in showGuideBeforeBackup or
 * showGuideForManualSync, which check the shown flag in shared preferences and the power manager's
 * battery-optimization exemption. Both then hand off to showGuideIfNeeded, which either calls
 * onContinue at once or builds, themes and shows a dialog whose dismissal carries the
 * continuation. The mutable state flag is shared across these paths: it blocks both guide entry
 * methods once set, picks the message in onSuccess and onError, and makes add fail. The companion
 * holds standalone helpers for a camera capability check, byte arithmetic and character
 * classification.
 */
package app.renmedex

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import android.util.SparseBooleanArray
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.FlagSet
import app.theme.ThemeManager
import androidx.core.util.Preconditions
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.google.android.material.internal.ViewUtils
import com.google.common.util.concurrent.ListenableFuture
import com.lp.common.uimodule.progress.WaitProgressDialogFragment
import com.lp.diary.time.lock.feature.backup.BackupActivity
import com.lp.diary.time.lock.feature.backup.BackupProgressHelper as BackupProgressController
import app.backup2.LocalBackupManager
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupKind
import app.common.util.AppContextProvider
import com.google.common.util.concurrent.Futures
import androidx.core.graphics.ColorUtils
import listeners.GuideDismissListener
import androidx.appcompat.view.menu.MenuPresenter
import observers.DialogLifecycleObserver
import app.common.util.ColorResolver
import dialogs.JsonlLineReader
import app.common2.PrefsStore as AppPreferences
import app.theme.ThemeColors
import app.toast.ToastHelper as Toasts
import androidx.core.view.WindowInsetsCompat
import java.io.BufferedInputStream
import java.io.FilterInputStream
import java.io.IOException
import java.io.PushbackInputStream
import java.util.Arrays
import java.util.Collections
import java.util.LinkedList
import java.util.Objects
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

class RenmeDexGuide : JsonlLineReader {
    /**
     * Untyped on purpose: each method casts it to the type it needs, so calling a method that does
     * not match what the constructor stored throws ClassCastException.
     */
    @JvmField
    val target: Any?

    @JvmField
    var state: Boolean = false

    /**
     * Stores target unchanged and leaves state false, so the guide methods and add are usable
     * right away.
     */
    constructor(target: Any?) {
        this.target = target
    }

    constructor(target: Any?, state: Boolean) {
        this.target = target
        this.state = state
    }

    /**
     * Starts with a fresh 512-byte buffer as target and state true, so add fails its state check
     * at once.
     */
    constructor(kind: Int) {
        target = ByteArray(512)
        state = true
    }

    /**
     * The synchronized wrapper serializes access to the list of futures; monitorRequests becomes
     * the initial state.
     */
    constructor(monitorRequests: Boolean) {
        target = Collections.synchronizedList(ArrayList<Any?>())
        state = monitorRequests
    }

    /** The dialog's cancel button: the backup is cancelled before the progress UI is dismissed. */
    override fun doPositive(observerId: String?) {
        LocalBackupManager.cancel2()
        (target as BackupProgressController).dismissProgress()
    }

    fun unIndent() {}

    @Suppress("UNCHECKED_CAST")
    fun cancelPendingRequests() {
        // Polls from a copy, so the target list itself is left as it was after cancelling.
        val tasks = LinkedList(target as List<ListenableFuture<*>>)
        while (!tasks.isEmpty()) {
            val future = tasks.poll()
            // A null entry throws here, and the futures still queued behind it are not cancelled.
            Objects.requireNonNull(future)
            // Passing true lets a task that is already running be interrupted.
            future.cancel(true)
        }
    }

    fun space() {}

    fun add(flag: Int) {
        // Preconditions.checkState throws IllegalStateException while state is true, so flags can
        // only be appended before the state is set.
        Preconditions.checkState(!state)
        (target as SparseBooleanArray).append(flag, true)
    }

    fun onSuccess(waitProgressDialogFragment: WaitProgressDialogFragment) {
        (target as BackupProgressController).dismissProgress()
        // state picks which of two success messages is shown after the progress UI is closed.
        if (state) {
            Toasts.showSuccess(androidx.work.impl.model.f.k(2131951737), false)
            return
        }
        Toasts.showSuccess(androidx.work.impl.model.f.k(2131953559), false)
    }

    fun showGuideBeforeBackup(kind: LocalBackupKind, uri: Uri?, onContinue: () -> Unit) {
        // Re-entry guard: once state is set, later calls do nothing, and onContinue is not called
        // either.
        if (!state) {
            val activity = target as BackupActivity
            if (!activity.isFinishing && !activity.isDestroyed) {
                // A null exemption result fails the == true test, so an unknown power state is
                // handled like a missing exemption.
                if (!isGuideShown() && isIgnoringBatteryOptimizations() != true) {
                    // Set before launching, so a second call while waiting for the resumed state
                    // is ignored instead of queuing another dialog.
                    state = true
                    // Deferred until the activity is resumed; showGuideIfNeeded checks the
                    // conditions again and decides whether onContinue runs directly or after the
                    // dialog.
                    activity.lifecycleScope.launchWhenResumed {
                        showGuideIfNeeded(false, false, true, onContinue)
                    }
                    return
                }
                // Guide already shown or app exempt: continue immediately with no dialog.
                onContinue()
            }
        }
    }

    fun showGuideForManualSync(onContinue: () -> Unit) {
        if (!state) {
            val activity: Activity = target as BackupActivity
            if (!activity.isFinishing && !activity.isDestroyed) {
                ColorResolver.initPrefsStore()
                // The seen flag is read before it is written, so only the first manual sync sees
                // true here.
                val firstManualSync = !AppPreferences.getBoolean("BACKGROUND_RUN_MANUAL_SYNC_SEEN", false)
                ColorResolver.initPrefsStore()
                // Written whether or not the guide ends up showing, so later manual syncs pass
                // false and never trigger it.
                AppPreferences.putBoolean("BACKGROUND_RUN_MANUAL_SYNC_SEEN", true)
                showGuideIfNeeded(true, firstManualSync, false, onContinue)
            }
        }
    }

    /** The dialog's other button only closes the progress UI; the backup keeps running. */
    override fun doNegative(observerId: String?) {
        (target as BackupProgressController).dismissProgress()
    }

    override fun onError(waitProgressDialogFragment: WaitProgressDialogFragment, code: Int, exception: Exception?) {
        (target as BackupProgressController).dismissProgress()
        // Same state-based choice as onSuccess, between two error messages, after the progress UI
        // is closed.
        if (state) {
            Toasts.showError(androidx.work.impl.model.f.k(2131951719), true)
            return
        }
        Toasts.showError(androidx.work.impl.model.f.k(2131953556), true)
    }

    fun currentState(): Boolean {
        return state
    }

    /**
     * Shows the dialog only when the guide was never shown, the app is not exempt from battery
     * optimization, and the trigger matches: manual calls need firstManualSync, other calls need
     * automatic. Otherwise it calls onContinue and returns.
     */
    fun showGuideIfNeeded(manual: Boolean, firstManualSync: Boolean, automatic: Boolean, onContinue: () -> Unit) {
        val shown = isGuideShown()
        val ignoring = isIgnoringBatteryOptimizations() == true
        // Example: manual = true and firstManualSync = false makes the inner choice false, so
        // onContinue runs immediately; with manual = false and automatic = true, the guide shows
        // whenever it was never shown and there is no exemption.
        if (!(!shown && !ignoring && (if (manual) firstManualSync else automatic))) {
            onContinue()
            return
        }
        // Sets the guard here as well, so the manual-sync path also blocks further guide calls
        // until clearState.
        state = true
        // Lazily creates the preferences singleton against the package's default preferences file
        // before the first write.
        if (AppPreferences.instance == null) {
            val context = AppContextProvider.context
            val preferences = AppPreferences(17)
            AppPreferences.prefs =
                context.applicationContext.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            AppPreferences.instance = preferences
        }
        AppPreferences.instance!!
        // Recorded before the dialog is built, so the guide counts as shown even if a later step
        // throws.
        AppPreferences.putBoolean("BACKGROUND_RUN_GUIDE_SHOWN", true)
        // onContinue is not called on this path; it is wrapped and handed to the dismiss listener
        // below.
        val onClosed = GuideCloseAction(this, 22, onContinue)
        val activity = target as BackupActivity
        val view = activity.layoutInflater.inflate(2131558504, null, false)
        // id always holds the lookup currently being attempted, so the exception at the end names
        // the first view that came back null.
        var id = 2131361906
        val firstIcon = D1_2.n(2131361906, view) as ImageView?
        if (firstIcon != null) {
            id = 2131361907
            val firstText = D1_2.n(2131361907, view) as TextView?
            if (firstText != null) {
                id = 2131362255
                val secondaryButton = D1_2.n(2131362255, view) as MaterialButton?
                if (secondaryButton != null) {
                    id = 2131362346
                    if ((D1_2.n(2131362346, view) as LinearLayout?) != null) {
                        id = 2131362347
                        val secondText = D1_2.n(2131362347, view) as TextView?
                        if (secondText != null) {
                            id = 2131362351
                            val headerText = D1_2.n(2131362351, view) as TextView?
                            if (headerText != null) {
                                id = 2131362876
                                val secondIcon = D1_2.n(2131362876, view) as ImageView?
                                if (secondIcon != null) {
                                    id = 2131362877
                                    val thirdText = D1_2.n(2131362877, view) as TextView?
                                    if (thirdText != null) {
                                        id = 2131363392
                                        val highlightContainer = D1_2.n(2131363392, view) as LinearLayout?
                                        if (highlightContainer != null) {
                                            id = 2131363448
                                            val primaryButton = D1_2.n(2131363448, view) as MaterialButton?
                                            if (primaryButton != null) {
                                                val root = view as NestedScrollView
                                                val dialog = Dialog(activity)
                                                // Any failure reading the theme falls back to light
                                                // colors instead of aborting the dialog.
                                                val dark: Boolean = try {
                                                    val theme = ThemeManager.instance.current() as? ThemeColors
                                                    (theme ?: ThemeManager.defaultTheme()).isDarkMode()
                                                } catch (e: Exception) {
                                                    e.printStackTrace()
                                                    false
                                                }
                                                // Every color comes from a dark/light resource pair
                                                // chosen by the same dark flag.
                                                val backgroundColor = activity.getColor(if (dark) 2131099686 else 2131099687)
                                                val textColor = activity.getColor(if (dark) 2131099688 else 2131099689)
                                                val containerColor = activity.getColor(if (dark) 2131099684 else 2131099685)
                                                val buttonColor = activity.getColor(if (dark) 2131099680 else 2131099681)
                                                val buttonTextColor = activity.getColor(if (dark) 2131099682 else 2131099683)
                                                val background = GradientDrawable()
                                                background.setColor(backgroundColor)
                                                // dp to px, truncated to whole pixels: at density
                                                // 2.625, 24 dp gives 63 px.
                                                background.setCornerRadius(
                                                    (24 * activity.resources.displayMetrics.density).toInt().toFloat()
                                                )
                                                root.background = background
                                                // Clips children to the rounded background outline
                                                // so they do not draw over the corners.
                                                root.clipToOutline = true
                                                val containerBackground = GradientDrawable()
                                                containerBackground.setColor(containerColor)
                                                containerBackground.setCornerRadius(
                                                    (16 * activity.resources.displayMetrics.density).toInt().toFloat()
                                                )
                                                highlightContainer.background = containerBackground
                                                headerText.setTextColor(textColor)
                                                secondText.setTextColor(textColor)
                                                thirdText.setTextColor(textColor)
                                                firstText.setTextColor(textColor)
                                                secondIcon.imageTintList = ColorStateList.valueOf(textColor)
                                                firstIcon.imageTintList = ColorStateList.valueOf(textColor)
                                                primaryButton.backgroundTintList = ColorStateList.valueOf(buttonColor)
                                                primaryButton.setTextColor(buttonTextColor)
                                                // Alpha 32 of 255 gives a faint ripple in the
                                                // button's text color; the secondary button uses 24.
                                                primaryButton.rippleColor =
                                                    ColorStateList.valueOf(ColorUtils.setAlphaComponent(buttonTextColor, 32))
                                                // Color 0 is fully transparent, leaving the
                                                // secondary button as text only.
                                                secondaryButton.backgroundTintList = ColorStateList.valueOf(0)
                                                secondaryButton.setTextColor(textColor)
                                                secondaryButton.rippleColor =
                                                    ColorStateList.valueOf(ColorUtils.setAlphaComponent(textColor, 24))
                                                ViewSupport.prepare(headerText)
                                                // One shared holder goes to both button listeners
                                                // and the dismiss listener, so the dismiss handling
                                                // can see what the buttons stored.
                                                val choice = Ref.ObjectRef<Any?>()
                                                primaryButton.setOnClickListener(GuideButtonClickListener(choice, dialog, 0))
                                                secondaryButton.setOnClickListener(GuideButtonClickListener(choice, dialog, 1))
                                                val observer = DialogLifecycleObserver(1, dialog)
                                                // Ties the dialog to the activity lifecycle; the
                                                // same observer is handed to the dismiss listener.
                                                activity.lifecycle.addObserver(observer)
                                                val host: AppCompatActivity = activity
                                                dialog.setOnDismissListener(GuideDismissListener(host, observer, onClosed, choice))
                                                dialog.setContentView(root)
                                                // Touching outside dismisses the dialog, which still
                                                // goes through the dismiss listener with whatever
                                                // choice is held.
                                                dialog.setCanceledOnTouchOutside(true)
                                                val window = dialog.window
                                                if (window != null) {
                                                    // A transparent window background lets the rounded
                                                    // root background show instead of the default dialog
                                                    // frame.
                                                    window.setBackgroundDrawable(ColorDrawable(0))
                                                }
                                                // Window dim and size are applied after show().
                                                dialog.show()
                                                val shownWindow = dialog.window
                                                if (shownWindow != null) {
                                                    val currentWindow = dialog.window
                                                    val attributes: WindowManager.LayoutParams?
                                                    if (currentWindow != null && currentWindow.attributes != null) {
                                                        attributes = currentWindow.attributes
                                                        // The backdrop is dimmed more in dark mode (0.56)
                                                        // than in light mode (0.34).
                                                        attributes.dimAmount = if (dark) 0.56f else 0.34f
                                                    } else {
                                                        attributes = null
                                                    }
                                                    shownWindow.attributes = attributes
                                                }
                                                val sizingWindow = dialog.window
                                                if (sizingWindow != null) {
                                                    // Width is the smaller of the screen minus 48 dp and
                                                    // 348 dp; height -2 is WRAP_CONTENT. Example: 1080
                                                    // px wide at density 2.75 gives min(1080 - 132, 957)
                                                    // = 948 px.
                                                    sizingWindow.setLayout(
                                                        Math.min(
                                                            host.resources.displayMetrics.widthPixels -
                                                                (48 * host.resources.displayMetrics.density).toInt(),
                                                            (348 * host.resources.displayMetrics.density).toInt(),
                                                        ),
                                                        -2,
                                                    )
                                                }
                                                return
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null; nothing has been shown at that
        // point.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    /**
     * Returns null when no PowerManager is available or the query throws; callers compare with
     * true, so null acts like false.
     */
    fun isIgnoringBatteryOptimizations(): Boolean? {
        val context: Context = target as BackupActivity
        return try {
            val powerManager = context.getSystemService(PowerManager::class.java)
            if (powerManager != null) {
                powerManager.isIgnoringBatteryOptimizations(context.packageName)
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e(
                "RenmeDexGuide",
                Thread.currentThread().name + ":" + "Cannot read battery optimization state" +
                    " localizedMessage:" + e.localizedMessage,
            )
            null
        }
    }

    /**
     * Clears the guard so the guide entry methods can run again and add is allowed.
     */
    fun clearState() {
        state = false
    }

    /**
     * Tries the app's details screen first and the battery-optimization list second.
     */
    fun openBackgroundSettings() {
        val context: Context = target as BackupActivity
        val uri = Uri.parse("package:" + context.packageName)
        val intents = listOf(
            Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri),
            Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"),
        )
        for (intent in intents) {
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                val message = "Background settings unavailable: " + intent.action
                Log.e(
                    "RenmeDexGuide",
                    Thread.currentThread().name + ":" + message + " localizedMessage:" + e.localizedMessage,
                )
                // A failed launch is logged and the next intent is tried.
                continue
            }
            // Stops at the first intent that starts without throwing.
            return
        }
        // Reached only when every intent threw; the user gets an info toast instead.
        val string = context.getString(2131951717)
        Toasts.showInfo(string, false)
    }

    companion object {
        @JvmStatic
        fun isGuideShown(): Boolean {
            if (AppPreferences.instance == null) {
                val context = AppContextProvider.context
                val preferences = AppPreferences(17)
                AppPreferences.prefs =
                    context.applicationContext.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
                AppPreferences.instance = preferences
            }
            AppPreferences.instance!!
            return AppPreferences.getBoolean("BACKGROUND_RUN_GUIDE_SHOWN", false)
        }

        @JvmStatic
        fun isLowLightBoostSupported(characteristics: CameraCharacteristicsCompat): Boolean {
            // Any SDK level of 34 or below returns false without reading the characteristics.
            if (Build.VERSION.SDK_INT <= 34) {
                return false
            }
            val modes: IntArray? = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES)
            if (modes != null) {
                for (mode in modes) {
                    // Only the AE mode value 6 counts; a missing mode list also gives false.
                    if (mode == 6) {
                        return true
                    }
                }
            }
            return false
        }

        @JvmStatic
        fun toInt(bytes: ByteArray): Int {
            val first = bytes[0].toInt() and 0xff
            return if (bytes.size == 2) (first shl 8) + (bytes[1].toInt() and 0xff) else first
        }

        // Adds one to the big-endian value ending at index; in strict mode an overflow of the last byte fails.
        @JvmStatic
        fun increment(index: Int, strict: Boolean, data: ByteArray): Boolean {
            // Example: non-strict on {0x01, 0xFF} at index 1 zeroes the last byte and carries,
            // giving {0x02, 0x00}; strict returns false and leaves data unchanged.
            if (index > 0 && (data[index].toInt() and 0xff) == 255) {
                if (strict) {
                    return false
                }
                data[index] = 0
                increment(index - 1, strict, data)
                return true
            }
            // Index 0 never carries: 0xFF there wraps to 0x00 and true is returned, even in strict
            // mode.
            data[index]++
            return true
        }

        @JvmStatic
        fun isDelimiter(c: Int): Boolean {
            return c == 37 || c == 47 || c == 60 || c == 62 || c == 91 || c == 93 || c == 123 || c == 125 ||
                c == 40 || c == 41
        }

        @JvmStatic
        fun isWhitespaceOrEof(c: Int): Boolean {
            return c == -1 || c == 32 || c == 13 || c == 10
        }
    }
}
