package app.notebook.ui
import android.content.Context
import android.content.pm.PackageInfo
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.util.ColorResolver
import app.notebook.ui.BitmapLruCache as BitmapCache
import app.common2.FlagProvider
import app.config.CloudConfig
import app.settings.ConfigProvider
import app.settings.ConfigSettings
import app.settings.ConfigSource
import app.sticker.StickerTools
import app.support.ServiceHolder
import app.tasks.TaskHandler
import app.util.Helpers
import app.wrapper.DispatchAdapter
import com.google.android.gms.internal.measurement.W1_2
import text.StringFormat
import org.json.JSONObject
import java.io.BufferedReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

// Firebase Crashlytics' cached-settings loader, copied into NotebookStyle; nothing in the tree calls it
// (the settings reader and parser it used moved to ServiceHolderLibraryCopies / DispatchAdapterLibraryCopies).
// Kept verbatim; stays in pending.
private class NotebookStyleLibraryCopies(val imprints: Any?, val colors: Any?) {
    /**
     * Returns null when StringFormat.shouldLog(2, i) holds, when nothing is cached, when the
     * settings have expired, or on any Exception while reading or parsing. When shouldLog(3, i)
     * holds, expiry is ignored.
     */
    fun loadCachedSettings(i: Int): ConfigSettings? {
        val settings: ConfigSettings
        try {
            if (StringFormat.shouldLog(2, i)) {
                return null
            }
            val jsonData = (imprints as ServiceHolder).readCachedSettings()
            if ((jsonData == null)) {
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", "No cached settings data found.", null)
                }
                return null
            }
            settings = (colors as DispatchAdapter).parseSettings(jsonData)
            logCachedSettings(jsonData, "Loaded cached settings: ")
            val nowMs = System.currentTimeMillis()
            // Settings whose expiresAtMillis equals the current time still count as valid.
            if (!StringFormat.shouldLog(3, i) && settings.expiresAtMillis < nowMs) {
                if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                    Log.v("FirebaseCrashlytics", "Cached settings have expired.", null)
                }
                return null
            }
        } catch (e: Exception) {
            Log.e("FirebaseCrashlytics", "Failed to get cached settings", e)
            return null
        }
        // Only logging happens here, so the parsed settings are returned either way.
        try {
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Returning cached settings.", null)
            }
            return settings
        } catch (e: Exception) {
            Log.e("FirebaseCrashlytics", "Failed to get cached settings", e)
            return settings
        }
    }

}
