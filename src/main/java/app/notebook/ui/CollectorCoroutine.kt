package app.notebook.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/** Builds a block that runs this dialog's collection in a switched coroutine context. */
fun ExportViewModel.collectorCoroutine(): suspend CoroutineScope.() -> Unit = {
  withContext(kotlinx.coroutines.Dispatchers.Main) { this@collectorCoroutine.collectStorageErrors() }
}
