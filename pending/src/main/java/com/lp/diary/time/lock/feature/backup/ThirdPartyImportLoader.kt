/*
 * Reads a third-party import from the uri and the option lists from the app database, both on
 * Dispatchers.IO, and then publishes them to the view model. The converted import result and both
 * option lists are written only after both reads have succeeded. The outcome goes to importState
 * through l, as LoadedResult or as FailedResult carrying the error. Cancellation is rethrown
 * rather than reported.
 */
package com.lp.diary.time.lock.feature.backup

import android.app.Application
import android.net.Uri
import com.lp.diary.time.lock.application.LockTimeApplication
import app.common.util.CollectionUtils
import conversion.toThirdPartyImportResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import storage.AppData

class ThirdPartyImportLoader(
    private val viewModel: ThirdPartyImportFlowActivity.ThirdPartyImportViewModel,
    private val uri: Uri
) {
    suspend fun load() {
        val result = viewModel.importState
        try {
            val application = viewModel.getApplication<Application>()
            val imported = withContext(Dispatchers.IO) {
                viewModel.readImport(application, uri)
            }

            val dropdowns = withContext(Dispatchers.IO) {
                LockTimeApplication.instance
                AppData.getInstance().optionDao().getAll() to CollectionUtils.toArrayList(
                    AppData.getInstance().extraOptions()
                )
            }
            // If either IO block throws, control jumps to the catch before this line, so the
            // previous result and option lists stay unchanged.
            viewModel.importResult = imported.toThirdPartyImportResult()
            viewModel.options.run {
                clear()
                addAll(dropdowns.first)
            }
            viewModel.extraOptions.run {
                clear()
                addAll(dropdowns.second)
            }

            result.l(LoadedResult)
        } catch (e: CancellationException) {
            // This must come before the Throwable catch, or a cancelled load would be reported as
            // FailedResult.
            throw e
        } catch (t: Throwable) {
            result.l(FailedResult(t))
        }
    }
}
