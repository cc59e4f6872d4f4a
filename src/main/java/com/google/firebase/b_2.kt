package com.google.firebase

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import app.coroutine.SafeLazy
import app.toast.ToastHelper
import java.util.concurrent.atomic.AtomicInteger

/** The app's own helpers that the first commit placed under com.google.firebase.b_2. */
object b_2 {
    private val nextKey = AtomicInteger()

    /** Asks the system for [permissions]; [callback] gets true when every one was granted. */
    @JvmStatic
    fun m(activity: AppCompatActivity, permissions: Array<String>, callback: (Boolean) -> Unit) {
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "permissions#" + nextKey.getAndIncrement(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            callback(result.isNotEmpty() && result.values.all { it })
        }
        launcher.launch(permissions)
    }

    // The cloud-sync foreground notification made by W1_2.B (same channel and id).
    private const val SYNC_CHANNEL_ID = "cloud_sync"
    private const val SYNC_NOTIFICATION_ID = 10003

    /** Stores [values] as strings in the private preferences file [name]. */
    @JvmStatic
    fun a(context: Context, name: String, values: Map<String?, String?>) {
        val editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
        values.forEach { (key, value) -> editor.putString(key, value) }
        editor.apply()
    }

    /**
     * Reports a failed cloud load or sign-in check ([state] is its code, -900 for a temporary
     * authorization check) as an error toast, posted on [handler] while [activity] is alive.
     */
    @JvmStatic
    fun n(state: Int, error: Throwable?, handler: Handler, activity: Activity) {
        handler.post {
            if (activity.isFinishing || activity.isDestroyed) return@post
            val message = error?.message?.takeIf { it.isNotBlank() } ?: "error $state"
            ToastHelper.showError(message, false)
        }
    }

    /** A lazy value computed once by [initializer], on first use. */
    @JvmStatic
    fun <T> l(initializer: () -> T): SafeLazy<T> = SafeLazy(initializer)

    /** Removes the cloud-sync foreground notification. */
    @JvmStatic
    fun c(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(SYNC_NOTIFICATION_ID)
    }

    /** Updates the cloud-sync notification to show [percent] (0 to 100) done. */
    @JvmStatic
    fun q(context: Context, percent: Int) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = NotificationCompat.Builder(context, SYNC_CHANNEL_ID)
            .setSmallIcon(context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.stat_notify_sync)
            .setContentTitle(context.applicationInfo.loadLabel(context.packageManager))
            .setContentText("$percent%")
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setProgress(100, percent.coerceIn(0, 100), false)
            .build()
        manager.notify(SYNC_NOTIFICATION_ID, notification)
    }
}
