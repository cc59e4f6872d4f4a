package app.common.util

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.Spannable
import com.haibin.calendarview.ItemShowType
import com.lp.diary.time.lock.application.LockTimeApplication

/**
 * The running application, under the names the callers use, and a few helpers that need it.
 */
object AppContextProvider {

    private const val ASSET_PREFIX = "file:///android_asset/"

    @JvmStatic
    fun getApplication(): Application = LockTimeApplication.instance!!

    @get:JvmName("applicationRef")
    val application: Application
        get() = getApplication()

    @get:JvmName("contextRef")
    val context: Application
        get() = getApplication()

    @JvmStatic fun application(): Application = getApplication()
    @JvmStatic fun getContext(): Application = getApplication()
    @JvmStatic fun getAppContext(): Application = getApplication()
    @JvmStatic fun appContext(): Application = getApplication()
    @JvmStatic fun get(): Application = getApplication()
    @JvmStatic fun getApp(): Application = getApplication()

    /** Creates the shared preference store if it is not there yet. */
    @JvmStatic
    fun prepare() {
        ColorResolver.initPrefsStore()
    }

    /** Runs before the lock screen when privacy was agreed: readies the preference store. */
    @JvmStatic
    fun preInit() {
        ColorResolver.initPrefsStore()
    }

    @JvmStatic
    fun setSpan(text: Spannable, span: Any, start: Int, end: Int, flags: Int) {
        text.setSpan(span, start, end, flags)
    }

    /** Loads a bitmap from a file path or a file:///android_asset/ path; null when it can't be read. */
    @JvmStatic
    fun loadBitmap(path: String): Bitmap? {
        if (path.startsWith(ASSET_PREFIX)) {
            return try {
                getApplication().assets.open(path.substring(ASSET_PREFIX.length)).use { BitmapFactory.decodeStream(it) }
            } catch (e: java.io.IOException) {
                null
            }
        }
        return BitmapFactory.decodeFile(path)
    }

    /** The calendar's item style when none is stored, the same one the themes' calendar style starts with. */
    @JvmStatic
    fun defaultItemShowType(): ItemShowType = ItemShowType.PICTURE

    @JvmStatic
    fun <T> checkNotNull(value: T?, name: String): T {
        if (value == null) throw IllegalArgumentException("$name may not be null")
        return value
    }

    @JvmStatic
    fun checkArgument(message: String, condition: Boolean) {
        if (!condition) throw IllegalArgumentException(message)
    }
}
