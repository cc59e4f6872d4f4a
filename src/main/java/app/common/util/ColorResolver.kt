package app.common.util

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import app.ui.insets.InsetsPaddingListener
import app.ui.insets.ScreenInfo
import app.ui.insets.ScreenInfoProvider
import app.ui.insets.StatusBarStyleOnResume
import app.ui.insets.StatusBarStyleUpdater
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import app.common2.PrefsStore
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Resource colors and strings of the application, the lazily made shared preference store, and
 * small helpers the callers reach under this name (keyboard, JSON lists, rects, folder copy).
 */
object ColorResolver {

    /** The shared background handler, made by the first caller that needs it. */
    @JvmField
    var taskHandler: Handler? = null

    @JvmStatic
    fun getColor(resId: Int): Int = ContextCompat.getColor(AppContextProvider.getAppContext(), resId)

    @JvmStatic
    fun resolveColor(resId: Int): Int = getColor(resId)

    @JvmStatic
    fun resolve(resId: Int): Int = getColor(resId)

    @JvmStatic
    fun getString(resId: Int): String = AppContextProvider.getAppContext().getString(resId)

    /** Creates the shared preference store on first use and returns it. */
    @JvmStatic
    fun initPrefsStore(): PrefsStore {
        PrefsStore.instance?.let { return it }
        val context = AppContextProvider.getAppContext()
        val store = PrefsStore(17)
        // prefs is set before instance is published, so a non-null instance never has prefs unset.
        PrefsStore.prefs = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        PrefsStore.instance = store
        return store
    }

    @JvmStatic fun resolve(): PrefsStore = initPrefsStore()
    @JvmStatic fun getInstance(): PrefsStore = initPrefsStore()
    @JvmStatic fun instance(): PrefsStore = initPrefsStore()
    @JvmStatic fun ensureInitialized(): PrefsStore = initPrefsStore()
    @JvmStatic fun prepare(): PrefsStore = initPrefsStore()
    @JvmStatic fun refresh(): PrefsStore = initPrefsStore()

    @JvmStatic
    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun hideSoftInput(view: View) = hideKeyboard(view)

    /** Focuses [editText] and opens the keyboard for it. */
    @JvmStatic
    fun focusInput(editText: EditText) {
        editText.requestFocus()
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    /** The objects of a JSON array, in order. */
    @JvmStatic
    fun toList(array: JSONArray): List<JSONObject> = List(array.length()) { array.getJSONObject(it) }

    @JvmStatic
    fun toNumberList(array: JSONArray): List<Number> = List(array.length()) { array.get(it) as Number }

    @JvmStatic
    fun doubleList(array: JSONArray): List<Double> = List(array.length()) { array.getDouble(it) }

    @JvmStatic
    fun copyList(list: List<Double>): List<Double> = ArrayList(list)

    @JvmStatic
    fun fullRect(width: Int, height: Int): Rect = Rect(0, 0, width, height)

    /** The largest rect of aspect [width]:[height] centred in [bounds]. */
    @JvmStatic
    fun fitRect(bounds: Rect, width: Int, height: Int): Rect {
        if (width <= 0 || height <= 0) return Rect(bounds)
        val scale = minOf(bounds.width().toFloat() / width, bounds.height().toFloat() / height)
        val w = (width * scale).toInt()
        val h = (height * scale).toInt()
        val left = bounds.left + (bounds.width() - w) / 2
        val top = bounds.top + (bounds.height() - h) / 2
        return Rect(left, top, left + w, top + h)
    }

    /** Copies [source] and everything below it to [target]. */
    @JvmStatic
    fun copyFolder(source: File, target: File) {
        source.copyRecursively(target, overwrite = true)
    }

    // Screen: status bar style and content padding from the window insets.

    @JvmStatic
    fun refreshStatusBarColor(activity: AppCompatActivity, screenInfo: ScreenInfo) {
        StatusBarStyleUpdater(screenInfo, activity).update()
    }

    /**
     * Lets the window draw behind the system bars, keeps the status bar style in step with the
     * activity's resumes, and pads the content panel (else the root view) by the insets.
     * [onSafeInsets] gets the top and bottom safe insets on each pass.
     */
    @JvmStatic
    fun setPaddingForContent(host: Any?, screenInfo: ScreenInfo, onSafeInsets: ((Int, Int) -> Unit)?) {
        val activity = screenInfo.activity
        if (activity != null) {
            WindowCompat.setDecorFitsSystemWindows(activity.window, false)
            activity.lifecycleScope.launch { StatusBarStyleOnResume(activity, screenInfo).run() }
        }
        val view = screenInfo.contentPanel ?: screenInfo.rootView ?: return
        val noNavigationPadding = Ref.BooleanRef()
        noNavigationPadding.element = screenInfo.notNeedNavigationBarPadding
        ViewCompat.setOnApplyWindowInsetsListener(
            view,
            InsetsPaddingListener(screenInfo, screenInfo.notNeedStatusBarPadding, noNavigationPadding, onSafeInsets)
        )
        ViewCompat.requestApplyInsets(view)
    }

    /**
     * Pads the content of [host] by the insets when it describes its screen; a host whose
     * getScreenInfo() is null is left as it is.
     */
    @JvmStatic
    fun setPaddingForContentSafe(host: ScreenInfoProvider, onSafeInsets: ((Int, Int) -> Unit)?) {
        val screenInfo = host.getScreenInfo() ?: return
        host.setPaddingForContent(screenInfo, onSafeInsets)
    }
}
