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
    val output = resultLiveData
    try {
        val application = requireApplication()
        val result =
            withContext(Dispatchers.IO) {
                commitThirdPartyImport(application, analysis, plan)
            }
        // State and UI are refreshed before success is posted, so observers see the updated
        // screen.
        importResult = result
        refreshUi()
        output.value = SuccessPublication(result)
    } catch (error: ThirdPartyImportPublicationPendingException) {
        // A pending publication still carries the import result.
        output.value = PendingPublication(error.result)
    } catch (error: ThirdPartyImportCommitException) {
        output.value = ThirdPartyImportFailed(error.error)
    } catch (error: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of being reported as
        // DATABASE_ERROR.
        throw error
    } catch (_: Throwable) {
        // Any other failure is shown as a database error.
        output.value = ThirdPartyImportFailed(ThirdPartyImportCommitError.DATABASE_ERROR)
    }
}
