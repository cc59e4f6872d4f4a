/*
 * Runs CloudAutoBackupCheck on the IO dispatcher, so the caller suspends until the check finishes
 * off its thread.
 */
package com.lp.diary.time.lock.feature.home

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AutoBackupCheckLauncher(
    private val viewModel: HomeViewModel,
    private val activity: HomeActivity,
) {

    suspend operator fun invoke() {
        withContext(Dispatchers.IO) {
            CloudAutoBackupCheck(viewModel, activity).invoke()
        }
    }
}
