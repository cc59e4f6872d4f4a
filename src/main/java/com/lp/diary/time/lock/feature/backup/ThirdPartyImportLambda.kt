/*
 * Runs the import on Dispatchers.IO and turns its outcome into one value on commitState. Success
 * stores the result, a pending publication or a commit error each becomes its own state, and any
 * other failure becomes DATABASE_ERROR.
 */
package com.lp.diary.time.lock.feature.backup

import app.backup.thirdparty.ThirdPartyImportAnalysis
import app.backup.thirdparty.ThirdPartyImportMappingPlan
import com.lp.diary.time.lock.feature.backup.ThirdPartyImportFlowActivity.ThirdPartyImportViewModel
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportCommitError
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportCommitException
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportPublicationPendingException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ThirdPartyImportViewModel.runThirdPartyImport(
    analysis: ThirdPartyImportAnalysis,
    plan: ThirdPartyImportMappingPlan,
) {
    val output = commitState
    try {
        val application = getApplication<android.app.Application>()
        val result =
            withContext(Dispatchers.IO) {
                commitThirdPartyImport(application, analysis, plan)
            }
        // Both fields are set before the success state is posted, so observers of CommitSucceeded
        // find them filled; for example, 0 imported entries makes resultEmpty true.
        this.result = result
        resultEmpty = result.importedCount == 0
        output.value = CommitSucceeded(result)
    } catch (error: ThirdPartyImportPublicationPendingException) {
        output.value = CommitPending(error.result)
    } catch (error: ThirdPartyImportCommitException) {
        output.value = CommitFailed(error.error)
    } catch (error: CancellationException) {
        // This is rethrown so that cancellation, including the no-session case, propagates instead
        // of reaching the catch-all below and being reported as DATABASE_ERROR.
        throw error
    } catch (_: Throwable) {
        output.value = CommitFailed(ThirdPartyImportCommitError.DATABASE_ERROR)
    }
}
