package com.google.android.gms.internal.measurement

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Bundle
import android.util.Base64
import androidx.core.app.NotificationCompat
import androidx.core.os.bundleOf
import androidx.work.ForegroundInfo
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.lp.diary.time.lock.R

/**
 * App statics that the build had merged into one holder: extras bundles for starting screens,
 * finished tasks, stack-trace text, JWT part decoding and the cloud sync worker's notification.
 */
object W1_2 {

    private const val SYNC_CHANNEL_ID = "cloud_sync"
    private const val SYNC_NOTIFICATION_ID = 10003

    /** A Bundle holding [pairs], each value put under its key by type. */
    @JvmStatic
    fun x(vararg pairs: Pair<String, Any?>): Bundle = bundleOf(*pairs)

    /** A task already completed with [value]. */
    @JvmStatic
    fun <T> I(value: T): Task<T> = Tasks.forResult(value)

    /** A task that completes when all of [tasks] have completed. */
    @JvmStatic
    fun X(tasks: Collection<Task<*>>): Task<Void> = Tasks.whenAll(tasks)

    /** The stack trace of [throwable] as printed by printStackTrace. */
    @JvmStatic
    fun V(throwable: Throwable): String = throwable.stackTraceToString()

    /** Decodes one base64url part of a JSON web signature (padding optional). */
    @JvmStatic
    fun D(part: String): ByteArray = Base64.decode(part, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

    /** The foreground notification shown while a cloud sync runs with the app in view. */
    @JvmStatic
    fun B(context: Context): ForegroundInfo {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(SYNC_CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        val notification = NotificationCompat.Builder(context, SYNC_CHANNEL_ID)
            .setSmallIcon(context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.stat_notify_sync)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(R.string.obtaining_version))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setProgress(0, 0, true)
            .build()
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(SYNC_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            ForegroundInfo(SYNC_NOTIFICATION_ID, notification)
        }
    }
}
