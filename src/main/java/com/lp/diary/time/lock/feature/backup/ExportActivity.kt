/*
 * Inflates ExportScreenBinding, reads the type and entry uuid from the intent, and wires three
 * cards. The format card toggles between text and PDF, the size card cycles the PDF page size kept
 * in BackupSettings, and the button starts the export. The view model's exportState is observed
 * from onCreate, and showExportState turns each state into the hint text and lastFilePath.
 */
package com.lp.diary.time.lock.feature.backup

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import app.dialog2.ExportRequest
import app.launch.BaseActivity
import app.bridge2.MoodDataAccess
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.presenter.ExportType
import java.text.DateFormat
import java.util.Date

/**
 * Exports entries as text or PDF: all entries in a date range, or the one entry named by
 * EXPORT_DIARY_UUID. EXPORT_TYPE holds the ExportType's typeIndex (0 text, 1 PDF). The export
 * runs in the view model (ImportController), which reports its state to this screen.
 */
class ExportActivity : BaseActivity() {

    lateinit var binder: ExportScreenBinding

    /**
     * viewModels() keeps one ImportController for this activity across configuration changes.
     * exportType and diaryUuid, by contrast, are read again from the intent in each onCreate.
     */
    private val exportViewModel: ImportController by viewModels()

    /** The PDF export dialogs while they are shown. */
    @JvmField
    var pdfStatusController: MoodDataAccess? = null

    /** The path of the last exported file. */
    @JvmField
    var lastFilePath: String? = null

    private var exportType = ExportType.TEXT
    private var diaryUuid: String? = null

    fun getViewModel(): ImportController = exportViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binder = ExportScreenBinding.inflate(layoutInflater)
        setContentView(binder.root)
        val typeIndex = intent.getIntExtra(EXPORT_TYPE, ExportType.TEXT.typeIndex)
        // A typeIndex of 1 gives PDF. A missing extra reads TEXT's index, and an index that no
        // ExportType has, such as 7, falls back to TEXT.
        exportType = ExportType.values().firstOrNull { it.typeIndex == typeIndex } ?: ExportType.TEXT
        // An empty uuid counts as none, so the whole range is exported.
        diaryUuid = intent.getStringExtra(EXPORT_DIARY_UUID)?.takeIf { it.isNotEmpty() }

        binder.formatCard.setOnClickListener {
            exportType = if (exportType == ExportType.TEXT) ExportType.PDF else ExportType.TEXT
            updateFormatText()
        }
        binder.sizeCard.setOnClickListener {
            val sizes = BackupSettings.pdfPageSizeOptions
            // Steps to the next option and wraps around. With three sizes and the current one at
            // index 2, (2 + 1) % 3 picks index 0. A stored size that is not in the list gives
            // indexOf -1, so the first option is picked.
            BackupSettings.updatePdfPageSize(sizes[(sizes.indexOf(BackupSettings.pdfPageSize) + 1) % sizes.size])
            updatePageSizeText()
        }
        binder.exportButton.setOnClickListener { startExport() }
        exportViewModel.exportState.observe(this) { showExportState(it) }

        updateFormatText()
        updateDateRangeText()
        updatePageSizeText()
    }

    private fun updateFormatText() {
        binder.formatText.setText(if (exportType == ExportType.PDF) R.string.export_screen_format_pdf else R.string.export_screen_format_text)
        binder.sizeCard.visibility = if (exportType == ExportType.PDF) View.VISIBLE else View.GONE
    }

    /** Shows the chosen range, or that one entry is exported. */
    fun updateDateRangeText() {
        val filter = exportViewModel.searchFilter
        val from = filter.minTime
        val to = filter.maxTime
        // The single-entry case wins over any range. If either end of the filter is unset, all
        // entries are shown; otherwise both ends are formatted in the default locale's date style.
        binder.rangeText.text = when {
            diaryUuid != null -> getString(R.string.export_screen_range_one)
            from == null || to == null -> getString(R.string.export_screen_range_all)
            else -> DateFormat.getDateInstance().format(Date(from)) + " – " + DateFormat.getDateInstance().format(Date(to))
        }
    }

    fun updatePageSizeText() {
        binder.sizeText.text = BackupSettings.pdfPageSize + " · " + BackupSettings.formatContentScale(BackupSettings.pdfContentScale)
    }

    fun startExport() {
        // limitUuids is set only on the object that copy() returns, not on the view model's
        // searchFilter.
        val filter = exportViewModel.searchFilter.copy()
        diaryUuid?.let { filter.limitUuids = listOf(it) }
        exportViewModel.startExport(exportType, filter, BackupSettings.individualExportFile, BackupSettings.individualExportDateFolder)
    }

    /** A PDF export set up in the PDF export dialog. */
    fun onExportRequest(request: ExportRequest) {
        // Uses the request's filter and file flags, not exportType, diaryUuid or the
        // BackupSettings flags.
        exportViewModel.startExport(ExportType.PDF, request.filter, request.separateFiles, request.splitDayFolder)
    }

    private fun showExportState(state: Any?) {
        // Running progress is a 0..1 fraction, so 0.425 shows 42 after toInt truncates it. An
        // ExportState that is not READY with a file matches its branch but changes nothing,
        // leaving the previous hint. IdleState, StoppedState and null reach else.
        when (state) {
            is Running -> binder.hintText.text = getString(R.string.export_screen_running, (state.progress * 100).toInt())
            is SuccessState -> {
                lastFilePath = state.file.path
                binder.hintText.text = getString(R.string.export_screen_done, state.file.name)
            }
            // a PDF export's result (ImportController.observeExport hands on its READY state)
            is app.dialog2.ExportState -> if (state.status == app.dialog2.PdfExporter.Status.READY && state.file != null) {
                lastFilePath = state.file.path
                binder.hintText.text = getString(R.string.export_screen_done, state.file.name)
            }
            else -> binder.hintText.setText(R.string.export_screen_hint)
        }
    }

    companion object {
        const val defaultFlag = 0
        /**
         * These are the intent extra keys read in onCreate: an Int type index and a String uuid.
         */
        const val EXPORT_TYPE = "EXPORT_TYPE"
        const val EXPORT_DIARY_UUID = "EXPORT_DIARY_UUID"
    }
}
