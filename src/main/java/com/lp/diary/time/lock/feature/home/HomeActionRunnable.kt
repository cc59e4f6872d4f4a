/*
 * Acts on a tap from the backup reminder bar: type 0 opens BackupActivity, any other type stores a
 * never-show flag in shared preferences, and both then have the view model remove the bar from the
 * home binding.
 */
package com.lp.diary.time.lock.feature.home

import android.content.Context
import com.dylanc.longan.startActivity
import com.lp.diary.time.lock.feature.backup.BackupActivity
import app.common.util.AppContextProvider
import app.databinding.HomeBinding
import app.common2.PrefsStore

class HomeActionRunnable(
    private val viewModel: HomeViewModel,
    private val binder: HomeBinding,
    private val type: Int
) : () -> Unit {

    override fun invoke() {
        when (this.type) {
            0 -> {
                startActivity<BackupActivity>()
                this.viewModel.removeBackupReminderBar(this.binder)
            }

            else -> {
                // Creates the PrefsStore singleton on first use, pointing it at the app's package
                // name plus "_preferences" file, so the store exists before the flag is written.
                if (PrefsStore.instance == null) {
                    val context = AppContextProvider.context
                    val store = PrefsStore(17)
                    PrefsStore.prefs =
                        context.applicationContext.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
                    PrefsStore.instance = store
                }
                PrefsStore.putBoolean("BACKUP_REMINDER_NEVER_SHOW", true)
                this.viewModel.removeBackupReminderBar(this.binder)
            }
        }
    }
}
