/*
 * Runs a blocking third-party import inside a session taken from sessionProvider and closes the
 * session whether the import returns or throws. Each progress value is forwarded through a
 * LambdaDispatcher bound to the view model.
 */
package com.lp.diary.time.lock.feature.backup

import android.app.Application
import app.backup.thirdparty.ThirdPartyImportAnalysis
import app.backup.thirdparty.ThirdPartyImportMappingPlan
import app.backup.thirdparty.ThirdPartyImportResult
import app.backup.thirdparty.ThirdPartyImporter
import app.diary.dispatch.LambdaDispatcher
import com.lp.diary.time.lock.feature.backup.ThirdPartyImportFlowActivity.ThirdPartyImportViewModel
import java.util.concurrent.CancellationException

fun ThirdPartyImportViewModel.commitThirdPartyImport(
    application: Application,
    analysis: ThirdPartyImportAnalysis,
    plan: ThirdPartyImportMappingPlan,
): ThirdPartyImportResult {
    // A null session surfaces as CancellationException rather than IllegalArgumentException,
    // because the message lambda throws first.
    val session = requireNotNull(sessionProvider.acquire()) { throw CancellationException() }
    session.use {
        return ThirdPartyImporter.runImport(
            context = application,
            analysis = analysis,
            mappingPlan = plan,
            onProgress = { LambdaDispatcher(8, this).invoke(it) },
        )
    }
}
