/*
 * Tracks the state of a backup export screen as a view model. Text-type exports run on an IO
 * thread and report progress into exportState. PDF exports go through one PdfExporter.instance
 * shared across controllers, started by a service, and only their READY states are copied into
 * exportState by the observer that observeExport registers. A finished PDF's relative path is kept
 * under the DATA_PDF_EXPORT_RESULT preference so that restoreLastExport can rebuild it later.
 * observeExport does nothing unless exportType is PDF, so exportType must be set before it is
 * called.
 */
package com.lp.diary.time.lock.feature.backup

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.common.util.AppContextProvider
import com.blankj.utilcode.util.ThreadUtils
import app.dialog2.PdfExporter
import com.lp.diary.time.lock.feature.presenter.ExportType
import exportinfo.ExportInfoReader
import exportservice.ExportServiceLauncher
import app.dialog2.ExportRequest
import app.dialog2.ExportState
import app.common2.PrefsStore
import app.progress.ProgressSteps
import diary.search.DiarySearchFilterParam
import app.diary.sync.DiaryBackupHelper
import app.diary.sync.ExportTask
import java.io.File
import java.util.UUID

class ImportController(application: Application) : AndroidViewModel(application) {
    /**
     * Typed Any because it holds IdleState, ExportingState or a forwarded ExportState, starting at
     * IdleState.
     */
    val exportState = MutableLiveData<Any>(IdleState)

    var exportTask: PdfExporter? = null
    /**
     * Registered with observeForever on exportTask's statusLiveData, so it must be removed when
     * the exporter changes and in onCleared.
     */
    var exportObserver: Observer<ExportState>? = null
    var exportType: ExportType = ExportType.TEXT
    var isPdfPending = false
    var pdfRequested = true
    var searchFilter: DiarySearchFilterParam = DiarySearchFilterParam()
    var exportFileName: String? = null
    var exportStartTime: Long = 0L
    var exportSize: Long = 0L
    var exportSubject: String? = null

    companion object {
        // Restores the last finished PDF export whose result path was saved in preferences.
        fun restoreLastExport(controller: ImportController) {
            val app = controller.getApplication<Application>()
            var task = PdfExporter.instance
            // The saved result is read only when no exporter exists in the process; a live
            // instance is reused as it is.
            if (task == null) {
                if (PrefsStore.instance == null) {
                    val appContext = AppContextProvider.context
                    // Creates the preference store on first use; the same block comes before every
                    // PrefsStore access in this class.
                    val store = PrefsStore(17)
                    PrefsStore.prefs = appContext.applicationContext
                        .getSharedPreferences(appContext.packageName + "_preferences", Context.MODE_PRIVATE)
                    PrefsStore.instance = store
                }
                // A blank stored value is treated the same as no value.
                val uuid = PrefsStore.getString("DATA_PDF_EXPORT_RESULT")?.takeIf { !it.isBlank() }
                if (uuid != null) {
                    val uuidDir = File(
                        app.noBackupFilesDir,
                        "DataPDFExports"
                    )
                    // Any failure in this block gives null: a bad UUID, a missing file, a wrong
                    // extension, a path outside the folder or unreadable info.
                    task = runCatching {
                        // The stored value has the form "<uuid>/diary.pdf". The part before the
                        // first slash names the export folder that holds its info and thumbnail.
                        val parsedUuid = uuid.substringBefore('/')
                        // The result is discarded; the call only checks the format and throws if
                        // it is not a UUID.
                        UUID.fromString(parsedUuid)

                        val file = File(uuidDir, uuid)
                        require(file.isFile && file.extension in listOf("pdf", "zip"))

                        // The stored path must stay inside the exports directory.
                        val canonicalPath = file.canonicalPath
                        require(canonicalPath.startsWith("${uuidDir.canonicalPath}${File.separator}", false))

                        // The rebuilt request uses an empty filter and the current BackupSettings,
                        // not the settings of the original export.
                        val filterParam = DiarySearchFilterParam()
                        val exportRequest = ExportRequest(
                            filter = filterParam,
                            separateFiles = false,
                            splitDayFolder = false,
                            attachments = BackupSettings.exportWithAttachment,
                            timestamp = BackupSettings.pdfWithTimestamp,
                            paper = BackupSettings.pdfPageSize,
                            scale = BackupSettings.pdfContentScale
                        )
                        val pdfExporter = PdfExporter(exportRequest, parsedUuid)
                        val exportData = ExportInfoReader.read(File(uuidDir, parsedUuid))
                        // Sets status READY with progress 1.0 directly, so observers see a
                        // finished export at once; the thumbnail is null when the file is missing.
                        pdfExporter.statusLiveData.value = ExportState(
                            PdfExporter.Status.READY,
                            1.0f,
                            file,
                            exportData.diaryCount,
                            exportData.paperName,
                            File(File(uuidDir, parsedUuid), "thumbnail.jpg").takeIf { it.isFile })
                        pdfExporter
                    }.getOrNull()

                    // A stored result that fails these checks is deleted, so later restores do not
                    // try it again.
                    if (task == null) {
                        if (PrefsStore.instance == null) {
                            val appContext = AppContextProvider.context
                            val store = PrefsStore(17)
                            PrefsStore.prefs = appContext.applicationContext
                                .getSharedPreferences(appContext.packageName + "_preferences", Context.MODE_PRIVATE)
                            PrefsStore.instance = store
                        }
                        PrefsStore.removeKey("DATA_PDF_EXPORT_RESULT")
                    }
                }
            }
            if (task != null) {
                PdfExporter.instance = task
            }
            // Called even when task is null; observeExport ignores null and any type other than
            // PDF.
            controller.observeExport(task)
        }
    }

    override fun onCleared() {
        val observer = exportObserver
        if (observer != null) {
            exportTask?.statusLiveData?.removeObserver(observer)
        }
        // A running text export has ExportingState but no exportTask; in that case uploadPaused is
        // set back to true, the reverse of what startExport sets.
        if (exportTask == null && exportState.value is ExportingState) {
            DiaryBackupHelper.uploadPaused = true
        }
    }

    fun observeExport(exporter: PdfExporter?) {
        // Skipping the exporter that is already observed avoids registering a second observer on
        // it.
        if (exportType != ExportType.PDF || exporter == null || exportTask === exporter) {
            return
        }
        val observer = exportObserver
        if (observer != null && exportTask != null) {
            exportTask?.statusLiveData?.removeObserver(observer)
        }
        exportTask = exporter
        val newObserver = Observer<ExportState> { state ->
            if (state.status == PdfExporter.Status.READY && exportType == ExportType.PDF) {
                exportState.value = state
            }
        }
        exporter.statusLiveData.observeForever(newObserver)
        exportObserver = newObserver
    }

    fun cancelExport() {
        val exporter = exportTask
        // With no active PDF exporter, the state returns to Idle at once. Otherwise finish(false)
        // is asked for and exportState stays as it is.
        if (exporter == null || !exporter.isActive) {
            DiaryBackupHelper.uploadPaused = true
            exportState.value = IdleState
            return
        }
        exporter.finish(false)
    }

    fun discardExport() {
        // Does nothing while a text export is running.
        if (exportState.value is ExportingState) {
            return
        }
        // The shared instance and the stored result are cleared only when this controller's
        // exporter is the shared one and not active, so a running export is left alone.
        if (exportTask != null &&
            PdfExporter.instance === exportTask &&
            exportTask?.isActive != true
        ) {
            PdfExporter.instance = null
            if (PrefsStore.instance == null) {
                val appContext = AppContextProvider.context
                val store = PrefsStore(17)
                PrefsStore.prefs = appContext.applicationContext
                    .getSharedPreferences(appContext.packageName + "_preferences", Context.MODE_PRIVATE)
                PrefsStore.instance = store
            }
            PrefsStore.removeKey("DATA_PDF_EXPORT_RESULT")
        }
        exportState.value = IdleState
    }

    fun startExport(
        type: ExportType,
        searchFilterParam: DiarySearchFilterParam,
        enableOcr: Boolean,
        ocrForce: Boolean,
    ) {
        // Set before the busy check, so a request that is then ignored still marks it.
        if (type == ExportType.PDF) {
            pdfRequested = true
        }
        if (exportState.value is ExportingState) {
            // Assigning the same value again re-emits it to observers without starting a new
            // export.
            exportState.value = exportState.value
            return
        }
        if (type == ExportType.PDF) {
            exportType = type
            exportFileName = null
            val app = getApplication<Application>()
            // The exporter gets its own snapshot of the filter lists.
            val exportRequest = ExportRequest(
                searchFilterParam.copy(
                    tagFilters = searchFilterParam.tagFilters.toList(),
                    weatherFilters = searchFilterParam.weatherFilters.toList(),
                    moodFilters = searchFilterParam.moodFilters.toList(),
                    keywordsFilters = searchFilterParam.keywordsFilters.toList(),
                    limitUuids = searchFilterParam.limitUuids?.toList()
                ),
                enableOcr,
                ocrForce,
                BackupSettings.exportWithAttachment,
                BackupSettings.pdfWithTimestamp,
                BackupSettings.pdfPageSize,
                BackupSettings.pdfContentScale
            )
            // The PDF branch must run on the main thread; otherwise check throws
            // IllegalStateException before the shared instance is read or replaced.
            check(Looper.myLooper() == Looper.getMainLooper())
            var pdfExporter = PdfExporter.instance
            // An active exporter is joined instead of replaced, and the new request is dropped.
            if (pdfExporter?.isActive == true) {
                observeExport(pdfExporter)
                return
            }
            // Each new export gets a fresh random UUID, which restoreLastExport later reads as the
            // folder name.
            pdfExporter = PdfExporter(exportRequest, UUID.randomUUID().toString())
            if (PrefsStore.instance == null) {
                val appContext = AppContextProvider.context
                val store = PrefsStore(17)
                PrefsStore.prefs = appContext.applicationContext
                    .getSharedPreferences(appContext.packageName + "_preferences", Context.MODE_PRIVATE)
                PrefsStore.instance = store
            }
            // The previous stored result is cleared before the new export becomes the shared
            // instance.
            PrefsStore.removeKey("DATA_PDF_EXPORT_RESULT")
            PdfExporter.instance = pdfExporter
            try {
                ExportServiceLauncher.launch(app.applicationContext, pdfExporter)
            } catch (e: Exception) {
                // A launch failure marks the exporter failed instead of throwing; it is still
                // observed below.
                pdfExporter.markFailed()
            }
            observeExport(pdfExporter)
            return
        }

        exportFileName = null
        // Text path: the state moves to 0% progress before the task is queued.
        exportState.value = ExportingState(0.0f, null)
        DiaryBackupHelper.uploadPaused = false
        // The progress callback runs off the main thread, so it uses postValue. The seventh
        // argument is true only when limitUuids holds exactly one entry, and a null list counts as
        // 0.
        ThreadUtils.executeByIo(
            ExportTask(
                ProgressSteps(),
                searchFilterParam,
                type,
                { progress -> exportState.postValue(ExportingState(progress, null)) },
                getApplication<Application>(),
                enableOcr,
                (searchFilterParam.limitUuids?.size ?: 0) == 1,
                ocrForce,
                // Delivers the exported file as SuccessState(file, type).
                app.callbacks.ActionDispatcher(this, 26, type)
            )
        )
    }
}
