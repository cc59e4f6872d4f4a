/*
 * Maps an integer action code to one backup-screen action each time it is invoked. Codes 0, 1, 2
 * and 11 construct an object around the activity and a listener or reporter and return that
 * object. Every other code performs its effect at once and returns Unit. Codes 3, 4, 5 and 8 open
 * PerActivity, 6 and 9 open a web page, 7 hands the activity to ErrorReporter, 10 clears a stored
 * backup time, and 12 starts a local export. Any other value shows a restore-choice dialog.
 */
package com.lp.diary.time.lock.feature.backup

import android.content.Intent
import android.net.Uri
import androidx.core.os.bundleOf
import androidx.work.impl.model.f
import app.backup2.LocalBackupManager
import app.common2.PrefsStore
import app.common.util.AppContextProvider
import app.dialog.DialogColorConfig
import app.dialog.DialogHelper
import app.diary.dispatch.LambdaDispatcher
import layout.PreferenceFactory
import app.theme.ThemeManager
import app.util6.ErrorReporter
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupKind
import com.lp.diary.time.lock.feature.list.PerActivity

/** Actions of the backup screen, selected by [kind]. */
class BackupActionSupplier(
    private val activity: BackupActivity,
    private val kind: Int
) : () -> Any {
    /**
     * The branch is evaluated again on every call, so side effects repeat and the object-returning
     * codes build a new instance each time.
     */
    override fun invoke(): Any {
        // This is the shared result for the side-effect branches, so the lambda's Any result is
        // Unit for them.
        val unit = Unit
        return when (kind) {
            // The result here is the constructed object itself, not Unit, so callers cannot assume
            // every code yields Unit.
            0 ->
                WebDavSyncSession(
                    activity,
                    BaiduPanAutoBackupSwitchListener(activity),
                )

            1 ->
                AlipanSyncController(
                    activity,
                    BaiduPanAutoBackupSwitchListener(activity),
                )

            2 ->
                BaiduDriveSyncController(
                    activity,
                    GoogleDriveAutoBackupSwitchListener(activity),
                )

            3 -> {
                // An empty bundle is attached, so the started PerActivity receives no extras;
                // codes 4, 5 and 8 repeat this branch exactly.
                val bundle = bundleOf()
                val intent = Intent(activity, PerActivity::class.java).putExtras(bundle)
                activity.startActivity(intent)
                unit
            }

            4 -> {
                val bundle = bundleOf()
                val intent = Intent(activity, PerActivity::class.java).putExtras(bundle)
                activity.startActivity(intent)
                unit
            }

            5 -> {
                val bundle = bundleOf()
                val intent = Intent(activity, PerActivity::class.java).putExtras(bundle)
                activity.startActivity(intent)
                unit
            }

            6 -> {
                // The page opens through an implicit ACTION_VIEW intent. If no installed app
                // handles the URI, startActivity throws ActivityNotFoundException, which this
                // branch does not catch.
                activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://docs.example/doc/backup-guide")
                    )
                )
                unit
            }

            7 -> {
                ErrorReporter.instance.openWebDAVHelper(activity)
                unit
            }

            8 -> {
                val bundle = bundleOf()
                val intent = Intent(activity, PerActivity::class.java).putExtras(bundle)
                activity.startActivity(intent)
                unit
            }

            9 -> {
                activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://docs.example/doc/backup-guide")
                    )
                )
                unit
            }

            10 -> {
                // Create the shared preference store on first use.
                if (PrefsStore.instance == null) {
                    val context = AppContextProvider.context
                    // The instance is assigned last, after prefs is opened, so the null check
                    // above stays true until both are set.
                    val store = PrefsStore(17)
                    PrefsStore.prefs =
                        PreferenceFactory.open(0, context.applicationContext, context.packageName, "_preferences")
                    PrefsStore.instance = store
                }
                // The stored time is removed and the observed state set to -1 before the activity
                // is asked to refresh, so the refresh runs after both changes.
                PrefsStore.removeKey("LAST_GOOGLEDRIVE_BACKUP_TIME")
                BackupSettings.googleDriveBackupState.value = -1L
                activity.updateGoogleDriveStatus()
                unit
            }

            11 ->
                GoogleDriveSyncLauncher(
                    activity,
                    BackupProgressReporter(activity)
                )

            12 -> {
                LocalBackupManager.start(activity, LocalBackupKind.EXPORT)
                unit
            }

            else -> {
                // This branch is reached for any code outside 0 to 12, including negative values.
                val intent = activity
                // Both rows take their background and text colours from the theme that is current
                // when this branch runs.
                val colors =
                    arrayListOf(
                        DialogColorConfig(
                            bgColor = ThemeManager.getCurrentTheme().getBackgroundColor(),
                            textColor = ThemeManager.getCurrentTheme().getTextColor(),
                            textContent = f.k(R.string.backup_rollback_restore),
                        ),
                        DialogColorConfig(
                            bgColor = ThemeManager.getCurrentTheme().getBackgroundColor(),
                            textColor = ThemeManager.getCurrentTheme().getTextColor(),
                            textContent = f.k(R.string.backup_rollback_files),
                        ),
                    )
                // The dialog frame uses the theme's card, subtitle and button colours, which are
                // separate from the row colours above.
                DialogHelper.showColorConfigDialog(
                    activity = intent,
                    colorConfigList = colors,
                    backgroundColor = ThemeManager.getCurrentTheme().getCardColor(),
                    textColor = ThemeManager.getCurrentTheme().getSubtitleColor(),
                    borderColor = ThemeManager.getCurrentTheme().getButtonColor(),
                    titleText = f.k(R.string.backup_rollback_account),
                    textContent = f.k(R.string.settings_restore_from_cloud),
                    // the chosen row: 1 restores a backup file, 2 a backup folder
                    callback = LambdaDispatcher(20, BackupActivityLambda(intent, 19)),
                )
                unit
            }
        }
    }
}
