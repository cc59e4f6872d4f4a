/*
 * Acquires an import session, or throws CancellationException if none is available. It then
 * ensures the session directory exists, resolves the Uri into a file under a token tied to the
 * coroutine context, and runs the analyzer, posting progress to the view model. The use block
 * closes the session even when analysis fails.
 */
package com.lp.diary.time.lock.feature.backup

import android.app.Application
import android.net.Uri
import backup.importer.ParsedImportFile as ImportOutcome
import app.backup.thirdparty.ThirdPartyImportInput
import app.backup.thirdparty.ThirdPartyImportAnalyzer as TemplateDao
import app.cancel.CancellationToken
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

class ImportFileCoroutine(
    private val activity: ThirdPartyImportFlowActivity.ThirdPartyImportViewModel,
    private val application: Application,
    private val uri: Uri,
) {

    suspend operator fun invoke(): ImportOutcome {
        val cancelToken = CancellationToken(1, coroutineContext)
        // no session means the import was cancelled
        val session = activity.sessionProvider.acquire()
            ?: throw CancellationException()
        val dir = activity.sessionDir
        return session.use {
            // mkdirs returns false when the directory already exists, so isDirectory covers that
            // case; otherwise an IllegalStateException is thrown.
            check(dir.mkdirs() || dir.isDirectory) { "session directory" }
            val sanitized = activity.resolveFile(application, uri, cancelToken)
            TemplateDao(cancelToken) { progress -> activity.analysisProgress.postValue(progress) }
                .analyze(ThirdPartyImportInput(sanitized, dir))
        }
    }
}
