/*
 * Runs BackupReminderCheck on the IO dispatcher, then, back on the caller's context, adds, updates
 * or removes the reminder bar in the home container frame. The bar is held in HomeViewModel so
 * that later calls can find it, and removal also goes through the view model.
 */
package com.lp.diary.time.lock.feature.home

import android.view.Gravity
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.lp.diary.time.lock.feature.backup.BackupReminderBar
import app.databinding.HomeBinding
import android.content.Intent
import com.lp.diary.time.lock.feature.backup.BackupActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import layout.PreferenceFactory
import app.util5.AppUtils

class BackupReminderDisplay(
    private val viewModel: HomeViewModel,
    private val activity: AppCompatActivity,
    private val binding: HomeBinding
) {
    suspend fun show() {
        val result = withContext(Dispatchers.IO) {
            BackupReminderCheck(activity).check()
        }
        
        if (result.shouldShow) {
            val bar = viewModel.backupReminderBar
            // A bar that exists but is no longer attached to containerFrame is treated as absent,
            // and a new one is built.
            if (bar == null || bar.parent !== binding.containerFrame) {
                // The reminder yields to the sync bar: it is added only when no syncBar is held
                // and frameTwo has no children. Otherwise the skip is only logged.
                if (viewModel.syncBar == null && binding.frameTwo.childCount <= 0) {
                    val backupReminderBar = BackupReminderBar(activity)
                    backupReminderBar.setUnbackedCount(result.unbackedCount)
                    backupReminderBar.setOnViewClickListener {
                        // A tap opens the data-management screen and takes the reminder down.
                        activity.startActivity(Intent(activity, BackupActivity::class.java))
                        viewModel.removeBackupReminderBar(binding)
                    }
                    
                    // Kept in the view model so that later show calls update this bar instead of
                    // adding another.
                    viewModel.backupReminderBar = backupReminderBar
                    val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                    layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    layoutParams.marginStart = AppUtils.dpToPx(16)
                    layoutParams.marginEnd = AppUtils.dpToPx(16)
                    binding.containerFrame.addView(viewModel.backupReminderBar, layoutParams)
                } else {
                    PreferenceFactory.log(
                        Thread.currentThread().name,
                        ":SyncBar正在显示，跳过备份提醒",
                        "CloudDrive"
                    )
                }
            } else {
                // An attached bar only gets its count refreshed.
                bar.setUnbackedCount(result.unbackedCount)
            }
        } else {
            viewModel.removeBackupReminderBar(binding)
        }
    }
}
