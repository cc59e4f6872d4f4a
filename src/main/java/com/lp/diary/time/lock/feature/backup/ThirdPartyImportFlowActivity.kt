package com.lp.diary.time.lock.feature.backup

import android.Manifest
import android.app.Application
import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.backup.thirdparty.ImportSession
import app.backup.thirdparty.Limits
import app.backup.thirdparty.MoodDraftAction
import app.backup.thirdparty.MoodDraftCreate
import app.backup.thirdparty.MoodDraftExisting
import app.backup.thirdparty.TagDraftCreate
import app.backup.thirdparty.TagDraftExisting
import app.backup.thirdparty.ThirdPartyImportAnalysis
import app.backup.thirdparty.ThirdPartyImportAnalysisProgress
import app.backup.thirdparty.ThirdPartyImportMappingPlan
import app.backup.thirdparty.ThirdPartyImportResult
import app.backup.thirdparty.ThirdPartyImporter
import app.backup.thirdparty.ThirdPartyTagDraft
import app.diary.model.MoodInfo
import app.diary.model.TagLab
import app.launch.BaseActivity
import app.tasks.DialogBinding
import app.util6.ErrorReporter
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportAnalysisStage
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportCommitError
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportCommitException
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportPublicationPendingException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Locale

/**
 * Imports entries from another diary app: the file converted into the app's JSONL import format
 * is picked here, analysed (entries, moods, tags, media, broken lines), the source moods and tags
 * are mapped onto this app's, and after a confirmation the entries are written; the result lists
 * what was added and which lines were reported. Free accounts keep the import limits
 * (PremiumGate, ThirdPartyImporter.loadImportLimits).
 */
class ThirdPartyImportFlowActivity : BaseActivity() {

    enum class Step { ANALYZING, OVERVIEW, MOOD, TAG, CONFIRM, IMPORTING, RESULT }

    lateinit var binding: ThirdPartyImportFlowBinding

    private val flowViewModel: ThirdPartyImportViewModel by viewModels()

    val viewModel: ThirdPartyImportViewModel get() = flowViewModel

    fun viewModel(): ThirdPartyImportViewModel = flowViewModel

    /** True while the existing moods and tags are loading. */
    var isLoading = false

    private val filePicker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        ThirdPartyImportResultHandler(this, 0).onActivityResult(uri)
    }

    /** The mood editor, which returns a new mood for a source mood (ThirdPartyImportResultHandler 1). */
    private val moodEditor = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { ThirdPartyImportResultHandler(this, 1).onActivityResult(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ThirdPartyImportFlowBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.pickButton.setOnClickListener { filePicker.launch("*/*") }
        binding.backButton.setOnClickListener(FlowClickListener(this, 0))
        binding.nextButton.setOnClickListener(FlowClickListener(this, 1))
        binding.buttonAction.setOnClickListener { exitFlow() }
        onBackPressedDispatcher.addCallback(this, ImportBackHandler(this))

        flowViewModel.analysisState.observe(this) { ImportFlowHandler(this, 2).invoke(it) }
        flowViewModel.analysisProgress.observe(this) { ImportFlowHandler(this, 3).invoke(it) }
        flowViewModel.progress.observe(this) { ImportFlowHandler(this, 0).invoke(it) }
        flowViewModel.commitState.observe(this) { ImportFlowHandler(this, 4).invoke(it) }

        isLoading = true
        lifecycleScope.launch { ExistingMoodsAndTagsLoader(this@ThirdPartyImportFlowActivity, null).run() }
        if (flowViewModel.analysisState.value == AnalysisIdle && flowViewModel.analysis == null) {
            // a converted file handed over by the source screen is read at once
            val handed = intent.data
            if (handed != null) flowViewModel.startAnalysis(handed) else showPickFile()
        }
    }

    /** No file was picked yet: the screen offers the picker. */
    private fun showPickFile() {
        binding.permissionLayout.visibility = View.VISIBLE
        binding.scrollContent.visibility = View.GONE
        binding.actionBar.visibility = View.GONE
        binding.statusContainer.visibility = View.GONE
    }

    fun onFilePickCancelled() {
        if (flowViewModel.analysis == null) showPickFile()
    }

    /** No mood to map [source] onto yet: a new one is made on the mood editor, named like it. */
    fun showNoMoodOptions(source: String) {
        flowViewModel.pendingMoodSourceKey = source
        moodEditor.launch(
            android.content.Intent(this, com.lp.diary.time.lock.feature.mood.CustomMoodCreateActivity::class.java)
                .putExtra("extra_draft_mode", true)
                .putExtra("extra_mood_name", source)
        )
    }

    fun analysis(): ThirdPartyImportAnalysis = checkNotNull(flowViewModel.analysis)

    fun enterStep(step: Step) {
        flowViewModel.step = step
        binding.stepTitle.setText(
            when (step) {
                Step.ANALYZING -> R.string.third_party_flow_step_analyzing
                Step.OVERVIEW -> R.string.third_party_flow_step_overview
                Step.MOOD -> R.string.third_party_flow_step_mood
                Step.TAG -> R.string.third_party_flow_step_tag
                Step.CONFIRM -> R.string.third_party_flow_step_confirm
                Step.IMPORTING -> R.string.third_party_flow_step_importing
                Step.RESULT -> R.string.third_party_flow_step_result
            }
        )
    }

    /** Shows the summary [text], or one row per source item to map, with the back and next buttons. */
    private fun showContent(step: Step, text: String, rows: List<Pair<String, String>> = emptyList()) {
        enterStep(step)
        binding.permissionLayout.visibility = View.GONE
        binding.statusContainer.visibility = View.GONE
        binding.scrollContent.visibility = View.VISIBLE
        binding.actionBar.visibility = View.VISIBLE
        binding.contentText.text = text
        binding.mappingList.removeAllViews()
        for ((source, row) in rows) {
            val view = TextView(this)
            view.text = row
            view.setPadding(0, dp(12), 0, dp(12))
            // a tap offers the moods or tags this source item can become
            view.setOnClickListener { ImportFlowHandler(this, 1).invoke(source) }
            binding.mappingList.addView(view)
        }
    }

    fun showOverviewStep() {
        val analysis = analysis()
        val text = getString(
            R.string.third_party_flow_overview,
            analysis.records.size, analysis.issues.size,
            analysis.importableImageCount, analysis.importableVideoCount, analysis.importableAudioCount
        ) + issuesText(analysis)
        showContent(Step.OVERVIEW, text)
    }

    private fun issuesText(analysis: ThirdPartyImportAnalysis): String =
        analysis.issues.joinToString("") { "\n" + getString(R.string.third_party_flow_issue_line, it.sourceRow, it.reason.name) }

    fun showMoodStep() {
        val moods = analysis().sourceMoods
        showContent(Step.MOOD, getString(R.string.third_party_flow_mood_hint), moods.map { it to it + "  →  " + moodTargetName(flowViewModel.moodMappings[it]) })
    }

    fun showTagStep() {
        val tags = analysis().sourceTags
        showContent(Step.TAG, getString(R.string.third_party_flow_tag_hint), tags.map { it to it + "  →  " + tagTargetName(it, flowViewModel.tagMappings[it]) })
    }

    fun showConfirmStep() {
        showContent(Step.CONFIRM, getString(R.string.third_party_flow_confirm, analysis().records.size))
    }

    private fun moodTargetName(target: MoodDraftAction?): String = when (target) {
        is MoodDraftExisting -> target.name
        is MoodDraftCreate -> target.draft.name
        else -> getString(R.string.third_party_flow_unmapped)
    }

    private fun tagTargetName(source: String, target: Any?): String = when (target) {
        is TagDraftExisting -> target.name
        is TagDraftCreate -> target.draft.name
        else -> source
    }

    /** Draws the current step again after a mapping changed. */
    fun refreshMappings() {
        when (flowViewModel.step) {
            Step.MOOD -> showMoodStep()
            Step.TAG -> showTagStep()
            else -> Unit
        }
    }

    fun renderMoodMappings() {
        if (flowViewModel.step == Step.MOOD) showMoodStep()
    }

    fun renderTagMappings() {
        if (flowViewModel.step == Step.TAG) showTagStep()
    }

    /** A source tag whose name an existing tag already has. */
    fun isDuplicateTag(name: String): Boolean =
        flowViewModel.existingTags.any { normalizeName(it.name) == normalizeName(name) }

    fun showAnalysisProgress(progress: ThirdPartyImportAnalysisProgress?) {
        binding.status.setText(R.string.third_party_flow_step_analyzing)
        val total = progress?.total
        binding.hint.text = if (progress != null && total != null && total > 0) {
            getString(R.string.third_party_flow_progress, (progress.completed * 100 / total).toInt())
        } else {
            ""
        }
    }

    fun showImporting() {
        enterStep(Step.IMPORTING)
        showStatus(getString(R.string.third_party_flow_step_importing), "", false)
    }

    fun showCommitProgress(count: Int) {
        binding.hint.text = getString(R.string.third_party_flow_progress, count)
    }

    /** The end of the flow: what was added and which lines were reported. */
    fun showResult(result: ThirdPartyImportResult, empty: Boolean) {
        flowViewModel.result = result
        flowViewModel.resultEmpty = empty
        enterStep(Step.RESULT)
        val reported = result.failures.joinToString("") { "\n" + it }
        showStatus(
            getString(R.string.third_party_flow_result, result.importedCount, result.failedCount),
            (if (empty) getString(R.string.third_party_flow_result_empty) else "") + reported,
            true
        )
    }

    private fun showStatus(status: String, hint: String, done: Boolean) {
        binding.permissionLayout.visibility = View.GONE
        binding.scrollContent.visibility = View.GONE
        binding.actionBar.visibility = View.GONE
        binding.statusContainer.visibility = View.VISIBLE
        binding.progress.visibility = if (done) View.GONE else View.VISIBLE
        binding.buttonAction.visibility = if (done) View.VISIBLE else View.GONE
        binding.status.text = status
        binding.hint.text = hint
    }

    fun showMessage(message: Int) {
        app.toast.ToastHelper.showInfo(getString(message), false)
    }

    /** Back within the flow; from the overview (or before a file is read) the flow closes. */
    fun navigateBack() {
        if (flowViewModel.analysis == null) {
            exitFlow()
            return
        }
        when (flowViewModel.step) {
            Step.CONFIRM -> when {
                analysis().sourceTags.isNotEmpty() -> showTagStep()
                analysis().sourceMoods.isNotEmpty() -> showMoodStep()
                else -> showOverviewStep()
            }
            Step.TAG -> if (analysis().sourceMoods.isNotEmpty()) showMoodStep() else showOverviewStep()
            Step.MOOD -> showOverviewStep()
            else -> exitFlow()
        }
    }

    fun exitFlow() {
        finish()
    }

    fun finishImport() {
        finish()
    }

    /** Runs the import that the confirm step set up. */
    fun continueImport() {
        flowViewModel.startCommit()
    }

    /** Reads the converted file at [path]. */
    fun startImport(path: String) {
        flowViewModel.startAnalysis(Uri.fromFile(File(path)))
    }

    fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Reads the converted file and the existing moods and tags, and writes the entries; it lives
     * as long as the flow, so an import keeps running through a rotation.
     */
    class ThirdPartyImportViewModel(application: Application) : AndroidViewModel(application) {
        @JvmField
        var step = Step.ANALYZING

        val analysisState = MutableLiveData<AnalysisState>(AnalysisIdle)
        val analysisProgress = MutableLiveData<ThirdPartyImportAnalysisProgress?>()
        var analysisJob: Job? = null
        var analysis: ThirdPartyImportAnalysis? = null

        val commitState = MutableLiveData<CommitState>(CommitIdle)

        /** Commit progress in percent. */
        val progress = MutableLiveData<Int>()

        /** Source mood name to the mood it becomes; a source mood without one stays unmapped. */
        val moodMappings = LinkedHashMap<String, MoodDraftAction>()

        /** Source tag name to TagDraftExisting or TagDraftCreate; others are matched by name. */
        val tagMappings = LinkedHashMap<String, Any>()
        var mappingsInitialized = false

        var result: ThirdPartyImportResult? = null
        var resultEmpty = false

        val existingMoods = ArrayList<MoodInfo>()
        val existingTags = ArrayList<TagLab>()

        /** A mapping row being edited. */
        var isEditing = false
        var editingItem: Any? = null

        /** The source mood whose new mood is being made on the mood editor. */
        var pendingMoodSourceKey: String? = null

        /** An import that waits for the premium screen. */
        @JvmField
        var pendingRequest: Any? = null

        @JvmField
        var premiumRequested = false

        /** The private folder the picked file is copied into. */
        val sessionDir = File(File(application.cacheDir, "third_party_import"), "session")

        /** Keeps the session folder until the analysis and the import are done with it. */
        val sessionProvider = ImportSession(sessionDir, app.teltador.SwitchCallback(10))

        /** Copies the picked file into the session folder and reads it. */
        fun startAnalysis(uri: Uri) {
            if (analysisState.value == AnalysisRunning) return
            analysisProgress.value = ThirdPartyImportAnalysisProgress(ThirdPartyImportAnalysisStage.COPYING)
            analysisState.value = AnalysisRunning
            val context = getApplication<Application>()
            analysisJob = viewModelScope.launch {
                try {
                    val outcome = ImportFileCoroutine(this@ThirdPartyImportViewModel, context, uri).invoke()
                    analysis = app.common.AppUtils.analyze(outcome)
                    mappingsInitialized = false
                    analysisState.value = AnalysisReady
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    analysisState.value = AnalysisFailed(e)
                }
            }
        }

        /** Copies [uri] into the session folder; the copy is what is analysed. */
        fun resolveFile(application: Application, uri: Uri, token: Any?): File {
            val target = File(sessionDir, "source.jsonl")
            application.contentResolver.openInputStream(uri).use { input ->
                requireNotNull(input) { "Cannot open $uri" }
                target.outputStream().use { input.copyTo(it) }
            }
            return target
        }

        /** Writes the analysed entries with the chosen mappings. */
        fun startCommit() {
            val analysis = analysis ?: return
            if (commitState.value == CommitRunning) return
            progress.value = 0
            commitState.value = CommitRunning
            val plan = mappingPlan(analysis)
            // The import holds a use of the session folder while it runs (commitThirdPartyImport).
            viewModelScope.launch { runThirdPartyImport(analysis, plan) }
        }

        /** A source tag the user left as it is becomes the existing tag of that name, or a new tag. */
        private fun mappingPlan(analysis: ThirdPartyImportAnalysis): ThirdPartyImportMappingPlan {
            val tags = LinkedHashMap<String, Any>()
            for (source in analysis.sourceTags) {
                val chosen = tagMappings[source]
                tags[source] = if (chosen is TagDraftExisting || chosen is TagDraftCreate) {
                    chosen
                } else {
                    existingTags.firstOrNull { normalizeName(it.name) == normalizeName(source) }
                        ?.let { TagDraftExisting(it.uuid, it.name) }
                        ?: TagDraftCreate(ThirdPartyTagDraft(source.trim()))
                }
            }
            return ThirdPartyImportMappingPlan(LinkedHashMap(moodMappings), tags)
        }

        override fun onCleared() {
            analysisJob?.cancel()
        }
    }

    companion object {
        /** Read access to the media of older imports. */
        @JvmField
        val PERMISSIONS: Array<String> = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

        @JvmField
        val defaultValues: Array<String> = emptyArray()

        /** Tag names compare without case and surrounding or repeated blanks. */
        @JvmStatic
        fun normalizeName(name: String): String =
            name.trim().replace(Regex("\\s+"), " ").lowercase(Locale.ROOT)

        @JvmStatic
        fun normalizeMoodName(name: String): String = normalizeName(name)

        /** A tag name is 1 to 44 characters, on one line, without '#'. */
        @JvmStatic
        fun isValidTagName(name: String): Boolean =
            name.isNotEmpty() && name.length <= 44 && name.none { it == '#' || it == '\n' || it == '\r' }

        /** Free accounts keep the free tag limit; premium ones have none. */
        @JvmStatic
        fun tagLimits(): Limits {
            val premium = ErrorReporter.getState().shouldBypassInit() && com.lp.diary.time.lock.feat.cnative.NativeLib.isTextFormattingReady()
            return Limits(premium, if (premium) Int.MAX_VALUE else 4)
        }

        /** The view shrinks to [scale] while pressed. */
        @JvmStatic
        fun applyPressScale(view: View, scale: Float) {
            view.setOnTouchListener { v, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> v.animate().scaleX(scale).scaleY(scale).setDuration(120L).start()
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.animate().scaleX(1f).scaleY(1f).setDuration(160L).start()
                }
                false
            }
        }

        /** Like [applyPressScale], for rows of a sheet. */
        @JvmStatic
        fun applyPressFeedback(view: View, scale: Float) {
            applyPressScale(view, scale)
        }

        /** Closes an import dialog with a short fade, then runs [callback]. */
        @JvmStatic
        fun handleImportDialog(binding: DialogBinding, dialog: Dialog, callback: () -> Unit) {
            binding.container.animate().alpha(0f).scaleX(0.96f).scaleY(0.96f).setDuration(140L).withEndAction {
                if (dialog.isShowing) dialog.dismiss()
                callback()
            }.start()
        }
    }
}

/** The views of R.layout.activity_third_party_import_flow (ThirdPartyImportFlowActivity.binding). */
class ThirdPartyImportFlowBinding(val root: View) {
    val stepTitle: TextView = root.findViewById(R.id.third_party_flow_step_title)
    val permissionLayout: View = root.findViewById(R.id.third_party_flow_pick_layout)
    val pickButton: View = root.findViewById(R.id.third_party_flow_pick_button)
    val scrollContent: View = root.findViewById(R.id.third_party_flow_scroll_content)
    val contentText: TextView = root.findViewById(R.id.third_party_flow_content_text)
    val mappingList: android.widget.LinearLayout = root.findViewById(R.id.third_party_flow_mapping_list)
    val actionBar: View = root.findViewById(R.id.third_party_flow_action_bar)
    val backButton: View = root.findViewById(R.id.third_party_flow_back_button)
    val nextButton: View = root.findViewById(R.id.third_party_flow_next_button)
    val statusContainer: View = root.findViewById(R.id.third_party_flow_status_container)
    val progress: View = root.findViewById(R.id.third_party_flow_progress)
    val status: TextView = root.findViewById(R.id.third_party_flow_status)
    val hint: TextView = root.findViewById(R.id.third_party_flow_hint)
    val buttonAction: View = root.findViewById(R.id.third_party_flow_done_button)

    companion object {
        fun inflate(inflater: android.view.LayoutInflater): ThirdPartyImportFlowBinding =
            ThirdPartyImportFlowBinding(inflater.inflate(R.layout.activity_third_party_import_flow, null, false))
    }
}
