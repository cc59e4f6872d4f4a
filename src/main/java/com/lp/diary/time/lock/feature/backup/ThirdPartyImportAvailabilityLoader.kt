/*
 * Decides whether a prepared import can be committed now and posts the decision to commitState. On
 * IO it tries to recover a pending import and requires that none is still pending afterwards. If
 * so, it resets ImportReadinessGate, stores the prompt and whether it imported nothing, and posts
 * CommitSucceeded; otherwise it posts CommitPending with the same prompt.
 */
package com.lp.diary.time.lock.feature.backup

import android.app.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.backup.thirdparty.ImportReadinessGate
import app.backup.thirdparty.ThirdPartyImportResult
import app.backup.thirdparty.ThirdPartyImporter

class ThirdPartyImportAvailabilityLoader(
    private val viewModel: ThirdPartyImportFlowActivity.ThirdPartyImportViewModel,
    private val prompt: ThirdPartyImportResult
) {
    suspend fun load() {
        val context = viewModel.getApplication<Application>()
        val canImportImmediately = withContext(Dispatchers.IO) {
            // The && short-circuits, so hasPendingImport is checked only when recovery returned
            // true.
            ThirdPartyImporter.tryRecoverPendingImport(context) &&
                !ThirdPartyImporter.hasPendingImport(context)
        }
        val resultLiveData = viewModel.commitState
        if (canImportImmediately) {
            ImportReadinessGate.resetState()
            viewModel.result = prompt
            viewModel.resultEmpty = prompt.importedCount == 0
            resultLiveData.value = CommitSucceeded(prompt)
        } else {
            resultLiveData.value = CommitPending(prompt)
        }
    }
}
