package app.notebook.ui

import android.content.Context
import android.net.Uri
import java.io.File
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The PDF task body that copies the finished [file] to the user's [uri]: on Dispatchers.IO,
 * reporting through the task's ImportScope, and returning CopyToUriLambda's PdfResult.
 * [completion] is the compiler's slot from the form PdfExportFragment builds; it is not used.
 */
class FileImportLambda(
    val file: File,
    val context: Context,
    val uri: Uri,
    completion: Continuation<Any?>?
) : suspend (ImportScope) -> PdfResult {
    override suspend fun invoke(scope: ImportScope): PdfResult =
        withContext(Dispatchers.IO) { CopyToUriLambda(file, context, uri, scope).invoke(this) }
}
