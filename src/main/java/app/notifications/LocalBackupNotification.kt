/*
 * Builds the notification of the backup worker from a LocalBackupState. Every call creates the
 * low-importance channel again and derives the title from the run's kind, and the text and bar
 * from its status and progress.
 */
package app.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import app.backup2.LocalBackupState
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupKind
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupStatus

/** Notification of a local backup, export or restore run by the backup worker. */
object LocalBackupNotification {
    private const val CHANNEL_ID = "local_backup"

    fun build(context: Context, state: LocalBackupState): Notification {
        val manager = context.getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, context.getString(R.string.backup_screen_local_backup), NotificationManager.IMPORTANCE_LOW)
        )
        // EXPORT gets the export title, and both import kinds get the restore title. Any other
        // kind falls back to the local-backup title.
        val title = context.getString(
            when (state.kind) {
                LocalBackupKind.EXPORT -> R.string.backup_screen_export
                LocalBackupKind.IMPORT_FILE, LocalBackupKind.IMPORT_DIRECTORY -> R.string.backup_screen_local_restore
                else -> R.string.backup_screen_local_backup
            }
        )
        // A running state shows its progress (a fraction, 0.425 shows 42%); a finished one its status.
        val running = state.status == LocalBackupStatus.RUNNING
        // A finished run shows the status constant's name as its text. It is neither ongoing nor
        // given a bar, and it is cancelled when tapped.
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.arrow)
            .setContentTitle(title)
            .setContentText(if (running) "${(state.progress * 100).toInt()}%" else state.status.name)
            .setOngoing(running)
            .setAutoCancel(!running)
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .apply { if (running) setProgress(100, (state.progress * 100).toInt(), false) }
            .build()
    }
}
