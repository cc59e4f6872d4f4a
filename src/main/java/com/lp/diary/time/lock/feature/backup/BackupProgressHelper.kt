/*
 * Dismisses the backup progress dialog for the activity, skipping the work once the activity is
 * finishing and ignoring any exception from the dismissal.
 */
package com.lp.diary.time.lock.feature.backup

import android.os.Handler
import com.lp.common.uimodule.progress.WaitProgressDialogFragment

class BackupProgressHelper(
    @JvmField val activity: BackupActivity,
    @JvmField val mainHandler: Handler
) {
    @JvmField
    var progressDialog: WaitProgressDialogFragment? = null

    fun dismissProgress() {
        try {
            if (!this.activity.isFinishing) {
                // With no stored reference, the fragment tagged LocalBackupProgress is used
                // instead, and a missing fragment or one of another type leaves nothing to
                // dismiss.
                if (this.progressDialog == null) {
                    val existing = this.activity.supportFragmentManager
                        .findFragmentByTag("LocalBackupProgress")
                    this.progressDialog = existing as? WaitProgressDialogFragment
                }
                this.progressDialog?.dismiss()
                this.progressDialog = null
            }
        } catch (e: Exception) {
            // Failures while dismissing are ignored.
        }
    }
}
