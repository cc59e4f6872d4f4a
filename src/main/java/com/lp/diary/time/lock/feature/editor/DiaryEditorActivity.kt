/*
 * Runs the diary rich-text editor screen for a new entry, an existing note, a template or a
 * read-only preview. onCreate reads the launch extras, obtains the view model, installs the
 * current edit session, inflates the layout, wires keyboard insets, toolbar and metadata helpers,
 * and then posts the loading of the note until after the first layout. The lazily built helpers
 * share the binding, the view model and one MainScope, so nothing may read them before onCreate
 * has assigned binding and viewModel. Media insertion passes through count checks before it is
 * accepted. Back, onPause and onSaveInstanceState save a draft or keep state for a re-created
 * screen, and onDestroy cancels the shared scope.
 */
package com.lp.diary.time.lock.feature.editor

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import app.common.util.AppContextProvider
import app.launch.BaseActivity
import app.databinding.BgPageBinding
import app.databinding.ActivityDiaryEditorBinding
import bindings.FunPageBinding
import app.databinding.TodoListBinding
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.data.draft.SaveTaskQueueManager
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.lp.diary.time.lock.feature.ad.DorsaNorViewLottie
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.dialog.DialogButton
import com.lp.diary.time.lock.feature.dialog.GlassAlertDialog
import com.lp.diary.time.lock.feature.editor.data.MediaType
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import com.lp.diary.time.lock.feature.panel.background.BackgroundItem
import com.lp.diary.time.lock.feature.panel.background.BgSelectPage
import com.lp.diary.time.lock.feature.panel.todo.TodoListPageView
import app.teltador.ChannelMediaSelection
import com.lp.diary.time.lock.utils.GlassEdgeSurface
import contexts.ContextUtils
import contract.EditorNavigationContract
import app.glass.GlassEdgeDrawable
import app.diary.sync.DiaryBackupHelper
import app.diary.sync.DiaryDraftSaver
import editorkit.EditorKeyboardController
import app.diary.sync.EditorMediaPresenter
import editorkit.EditorPanelSync
import editorkit.EditorStatsBinder
import app.ad.DiaryEditorViewModel
import app.ad.LengthWarningLevel
import app.ad.DiaryEditorRetainedState as RetainedState
import diary.session.DiaryEditSession
import freeedit.FreeEditSession
import funpage.FunPageView
import funpanel.FunPagePresenter
import helpers.AppHelpers
import com.lp.diary.time.lock.feature.editor.funpage.funPageItems
import helpers.AppServices
import com.blankj.utilcode.util.KeyboardUtils
import insets.KeyboardInsetsCallback
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import app.teltador.TeltaDorController
import app.common2.PrefsStore
import recycler.RecyclerExt
import app.ui.insets.ScreenInfo
import session.EditSessionHolder
import app.theme.ThemeColors
import app.theme.ThemeManager
import helpers.UiUtils

/**
 * The applyTheme and getScreenInfo overrides below come from BaseActivity. Both read binding, so
 * they only work once onCreate has inflated it.
 */
class DiaryEditorActivity : BaseActivity() {

    /**
     * Both values come from intent extras in onCreate and are passed to loadEditor.
     * forEditTemplate also routes the save button to saveAsTemplate instead of saveAndExit.
     */
    var templateUuid: String? = null
    var forEditTemplate: Boolean = false
    lateinit var binding: ActivityDiaryEditorBinding
    /**
     * Built in onCreate from the save card's corner radius. applyThemeColors tints it, so theming
     * before onCreate would throw for an uninitialized lateinit.
     */
    private lateinit var saveButtonEdge: GlassEdgeDrawable
    lateinit var viewModel: DiaryEditorViewModel

    /**
     * Set from the IS_FOR_PREVIEW extra. When true, the save button and toolbar are hidden and
     * editing is off. onPause and onSaveInstanceState skip draft saving, and back exits without a
     * prompt.
     */
    @Volatile
    var isPreview: Boolean = false
    /**
     * Last value of viewModel.contentLength, with null stored as 0. updateLengthHint compares it
     * against the warning thresholds.
     */
    var charCount = 0
    /**
     * When set, onDestroy releases it, cancels its own scope and then clears the reference.
     */
    var transitionView: DorsaNorViewLottie? = null
    /**
     * Built at construction with two function references: canAcceptSystemMedia decides whether a
     * selection of a given size fits, and acceptSystemMedia inserts it.
     */
    internal val mediaPicker = TeltaDorController(this, ::acceptSystemMedia, ::canAcceptSystemMedia)
    private val editorBinder = DiaryBackupHelper
    /**
     * Registered while the activity is being constructed, as the Activity Result API requires. A
     * non-null result replaces the whole topic list. A null result, such as a cancelled picker,
     * keeps the current list.
     */
    private val topicPickerLauncher = registerForActivityResult(EditorNavigationContract()) { topicIds ->
        if (topicIds != null) {
            topicAttachments.clear()
            topicAttachments.addAll(topicIds)
        }
    }
    /**
     * -1 means no existing note. Otherwise it holds the note_id extra that loadEditor receives.
     */
    var noteId = -1
    /**
     * Filled from the topic_attach extra in onCreate. It is replaced wholesale by the topic
     * picker's result.
     */
    val topicAttachments = ArrayList<String>()
    /**
     * Main-thread scope shared by the draft saver and media presenter. Cancelling it in onDestroy
     * stops any work they launched in it.
     */
    private val coroutineScope = MainScope()
    /**
     * Reads binding.editContent when first used, so the first access must come after binding is
     * inflated. The save button, back prompt, onPause and onSaveInstanceState all share this one
     * instance.
     */
    private val draftSaver by lazy { DiaryDraftSaver(this, binding.editContent, viewModel, coroutineScope) }
    /**
     * Kept as a Lazy object so callers can check isInitialized without building the presenter.
     * mediaPresenter on the next line delegates to it.
     */
    val lazyTextFormatter = lazy { EditorMediaPresenter(coroutineScope, binding.tagLayoutView, binding.editContent, this, draftSaver, viewModel, null) }
    private val mediaPresenter by lazyTextFormatter
    /**
     * The keyboard, panel and stats helpers are each created on their first read in onCreate,
     * after binding exists.
     */
    private val keyboardController by lazy { EditorKeyboardController(this) }
    private val panelSync by lazy { EditorPanelSync(this, binding.editContent) }
    private val statsBinder by lazy { EditorStatsBinder(this, binding.editContent) }
    /** The toolbar's page panel (EditorLambda's last branch), and the editor views handed on with it. */
    val lazyFunPagePresenter = lazy { app.ad.EditorLambda(this, 15)() as FunPagePresenter }
    val lazyKeyboardHelper = lazy { app.ad.EditorLambda(this, 13)() as app.diary.sync.EditorViews }
    private val funPagePresenter by lazyFunPagePresenter

    /** Gives the editor's media blocks the folders of [diary], the entry being edited (EditorLambda 14). */
    fun bindOutInfoGetter(diary: com.lp.diary.time.lock.database.table.Diary) =
        (app.ad.EditorLambda(this, 14)() as app.diary.sync.EditorBinding).bindOutInfoGetter(diary, viewModel)

    /** The editor's scope, under the name the editor's helpers use. */
    val coroutineContext: kotlinx.coroutines.CoroutineScope get() = coroutineScope

    /** Starts screens whose result the editor waits for (the notebook create screen); they save on their own. */
    val saveResultLauncher = registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()) { }

    /**
     * The JvmName is needed because this property's default getter would have the same JVM
     * signature as getSaveController below. Both return the same draftSaver.
     */
    val saveController: DiaryDraftSaver @JvmName("saveController") get() = draftSaver

    fun getSaveController(): DiaryDraftSaver = draftSaver

    /** The preview flag decides which editing chrome shows. */
    fun updateEditorChrome() = applyPreviewMode()

    /** No media slot is left: the limit dialog offers premium. */
    fun showPremiumLimitDialog(activity: AppCompatActivity) = showMediaLimitDialog(activity)

    /**
     * Re-tints the save button, then re-runs the length hint check.
     */
    override fun applyTheme(theme: ThemeColors) {
        if (theme is ThemeColors) {
            applyThemeColors(theme)
            updateLengthHint()
        }
    }

    /**
     * Describes the screen with the root and content views and two false flags. It reads binding,
     * so it is only valid after inflation.
     */
    override fun getScreenInfo(): ScreenInfo =
        ScreenInfo(
            this,
            binding.root,
            binding.contentRoot,
            false,
            false
        )

    /**
     * Called by mediaPicker only after canAcceptSystemMedia returned true. The first call builds
     * the media presenter if nothing else has.
     */
    fun acceptSystemMedia(selection: ChannelMediaSelection) {
        mediaPresenter.insertSystemMedia(this, selection)
    }

    /**
     * The accent colour goes to both the card background and the glass edge so they stay alike.
     * The button text uses the theme's day text colour.
     */
    fun applyThemeColors(themeColors: ThemeColors) {
        val backgroundColor = themeColors.accentColor
        binding.saveBg.setCardBackgroundColor(backgroundColor)

        saveButtonEdge.setGlassColor(backgroundColor, 0, true)

        binding.saveButton.setTextColor(themeColors.dayTextColor)
    }

    /**
     * Audio allows 30 sounds when the premium bypass and the native check both pass, and 1
     * otherwise. The remaining count is the limit minus the sounds present, floored at 0. For
     * example, with a limit of 1 and one sound already in place, the remaining count is 0, so a
     * request for 1 is refused. Images and video use remainingMediaSlots instead.
     */
    fun canAcceptSystemMedia(count: Int, isAudio: Boolean): Boolean {
        val remaining: Int
        if (isAudio) {
            val soundCount = binding.editContent.getSoundCount()
            val limit =
                if (AppServices.premium().shouldBypassInit() && NativeLib.isTextFormattingReady()) 30 else 1
            remaining = (limit - soundCount).coerceAtLeast(0)
        } else {
            remaining = remainingMediaSlots()
        }
        // A selection is accepted only if it fits and the screen is not finishing. A finishing
        // screen refuses even a fitting selection and shows no dialog.
        if (count <= remaining && !isFinishing) {
            return true
        }
        // On refusal, the picker's progress view is dismissed and the editor state is flushed
        // before the limit dialog appears.
        mediaPicker.progressView?.dismiss()
        viewModel.flushEditorState()
        if (!isFinishing) {
            if (isAudio) {
                showAudioLimitDialog()
                return false
            }
            showMediaLimitDialog(this)
        }
        return false
    }

    /**
     * In preview, the screen exits at once with no transition animation. Otherwise the keyboard is
     * hidden first and a prompt is shown: confirm finishes without saving, and back saves a draft
     * before finishing.
     */
    fun confirmDiscardAndExit() {
        if (isPreview) {
            overridePendingTransition(0, 0)
            finish()
            return
        }

        if (KeyboardUtils.isSoftInputVisible(this)) KeyboardUtils.hideSoftInput(this)
        val title = getString(R.string.editor_cancel_prompt_title)
        val positiveText = getString(R.string.confirm_action_label)
        val positiveButton = DialogButton(positiveText, onClick = { finish() })
        val negativeText = getString(R.string.back)
        AppDialogs.showGlassAlert(
            this,
            title,
            "",
            positiveButton,
            DialogButton(negativeText, onClick = {
                draftSaver.saveDraft(true)
                finish()
            }),
            layout = GlassAlertDialog.Layout.Prompt
        )
    }

    /**
     * Branches are checked from the highest threshold down and each comparison is strict. So 30000
     * characters shows nothing, 30001 gives PERFORMANCE, 50001 gives EDIT_RISK, 90001 gives
     * NEAR_LIMIT and 100001 gives OVER_LIMIT.
     */
    fun updateLengthHint() {
        val count = charCount
        val level = when {
            count > 100000 -> LengthWarningLevel.OVER_LIMIT
            count > 90000 -> LengthWarningLevel.NEAR_LIMIT
            count > 50000 -> LengthWarningLevel.EDIT_RISK
            count > 30000 -> LengthWarningLevel.PERFORMANCE
            else -> null
        }
        // The hint is shown only outside preview and only when a level applies. Every other case
        // hides it.
        if (!isPreview && level != null) {
            // The previewed background, if any, wins over the current one. The hint colour uses
            // the level's dark-background resource only when that background reports isDark.
            val background = viewModel.previewBackground.value ?: viewModel.contentObserver.value as BackgroundItem?
            val isDark = background != null && background.isDark
            val hint = binding.diaryLengthHint
            hint.text = "\u2022 " + getString(level.messageRes)
            hint.setTextColor(hint.context.getColor(if (isDark) level.darkBgColorRes else level.lightBgColorRes))
            UiUtils.show(hint)
            return
        }
        UiUtils.gone(binding.diaryLengthHint)
    }

    /**
     * Applies isPreview to every editing control, so it must run again whenever the flag changes;
     * the previewMode observer does this.
     */
    fun applyPreviewMode() {
        if (isPreview) {
            UiUtils.gone(binding.saveBg)
            UiUtils.gone(binding.inputToolBar)
        } else {
            UiUtils.show(binding.saveBg)
            UiUtils.show(binding.inputToolBar)
        }
        val preview = isPreview
        val editable = !preview
        val tagLayoutView = binding.tagLayoutView
        tagLayoutView.isEditable = editable
        tagLayoutView.refreshTags()
        tagLayoutView.refreshLayout()
        val layoutParams = binding.tagLayoutView.layoutParams as ConstraintLayout.LayoutParams
        // The tag row keeps a 50dp bottom margin while editable and none in preview. The params
        // are changed in place and take effect on the next layout pass.
        layoutParams.bottomMargin = UiUtils.dp(if (!preview) 50 else 0)
        binding.editContent.setEditable(editable)
        UiUtils.setVisibleOrGone(binding.inputToolBar, editable)
        UiUtils.setVisibleOrGone(binding.editableTopBar, editable)
        // Re-run here so the hint disappears when entering preview.
        updateLengthHint()
        binding.editContent.requestLayout()
    }

    /**
     * Counts attached files by type from the view model when mediaCountSource is 0, and otherwise
     * counts the editor's own image and video blocks.
     */
    fun remainingMediaSlots(): Int {
        val imageCount: Int
        val videoCount: Int
        if (UiUtils.mediaCountSource == 0) {
            imageCount = viewModel.attachedFiles.filter { it.type == MediaType.IMG }.size
            videoCount = viewModel.attachedFiles.filter { it.type == MediaType.VIDEO }.size
        } else {
            imageCount = binding.editContent.getImageCount()
            videoCount = binding.editContent.getVideoCount()
        }
        // Images and videos share one limit: 30 when the bypass and native check pass, and 3
        // otherwise. The subtraction is done in Long and floored at 0. For example, with a limit
        // of 3, two images and one video leave 0 slots, and four images alone also give 0 rather
        // than -1.
        val limit = if (AppServices.premium().shouldBypassInit() && NativeLib.optimizeMemoryUsage()) 30 else 3
        val remaining = limit.toLong() - imageCount.coerceAtLeast(0) - videoCount.coerceAtLeast(0)
        return remaining.coerceAtLeast(0L).toInt()
    }

    /**
     * Flags the saver as saving a template before anything else, so the save paths below see that
     * mode.
     */
    fun saveAsTemplate() {

        if (KeyboardUtils.isSoftInputVisible(this)) KeyboardUtils.hideSoftInput(this)
        val saver = draftSaver
        val afterSave: () -> Unit = { finish() }
        saver.isSavingTemplate = true

        // An existing template whose info is complete is queued for saving straight away, and the
        // screen finishes after the save with no dialog.
        if (!saver.isNewTemplate() && !saver.isTemplateInfoIncomplete()) {
            SaveTaskQueueManager.sendNewTask({ saver.saveTemplate(afterSave) }, true)
            return
        }
        // The focused view's window token is used when there is one. Without focus, the IME is
        // hidden through the decor view's insets controller instead.
        val focusedView = currentFocus
        if (focusedView != null) {
            val imm = getSystemService("input_method") as InputMethodManager
            imm.hideSoftInputFromWindow(focusedView.windowToken, 2)
        } else {
            ViewCompat.getWindowInsetsController(window.decorView)?.hide(WindowInsetsCompat.Type.ime())
        }

        // The dialog fields start with the stored template name and description, or empty text
        // when none are stored.
        val initialTitle = saver.templateInfo?.templateName ?: ""
        var initialDescription = ""
        saver.templateInfo?.templateDesc?.let { initialDescription = it }

        val applySave: (String, String) -> Unit = { name, desc ->
            saver.saveTemplateInfo(name, desc, afterSave)
        }
        // These are assigned only when the dialog builds its content. If they are still null when
        // confirm runs, orEmpty passes empty strings to saveTemplateInfo.
        var nameInput: EditText? = null
        var descInput: EditText? = null
        val fieldStyle = AppDialogs.inputFieldStyle()

        AppDialogs.showGlassAlert(
            this,
            getString(R.string.template_setting_entry),
            "",
            DialogButton(getString(R.string.confirm_action_label), onClick = {
                applySave(
                    nameInput?.text?.toString().orEmpty(),
                    descInput?.text?.toString().orEmpty()
                )
            }),
            DialogButton(getString(R.string.cancel)),
            widthDp = 374,
            contentInitializer = { container ->
                nameInput = fieldStyle.addField(this, container, initialTitle)
                descInput = fieldStyle.addField(this, container, initialDescription)
            }
        )
    }

    /**
     * Insets and layout are requested again for the new configuration. A listener is also added
     * that re-runs updateLengthHint whenever the editor's layout changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        ViewCompat.requestApplyInsets(binding.root)
        binding.root.requestLayout()

        binding.editContent.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            updateLengthHint()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callback is always enabled, so system back shows the same prompt as the back button.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    confirmDiscardAndExit()
                }
            }
        )

        // Status bar icons are drawn for a light background, navigation bar icons are not. With
        // decor fitting turned off, the keyboard insets callback set up below receives the window
        // insets.
        val activity = hostActivity() as AppCompatActivity
        val hostWindow = activity.window
        WindowCompat.getInsetsController(hostWindow, activity.window.decorView).apply {
            isAppearanceLightStatusBars = true
            isAppearanceLightNavigationBars = false
        }
        WindowCompat.setDecorFitsSystemWindows(window, false)

        noteId = intent.getIntExtra("note_id", -1)
        forEditTemplate = intent.getBooleanExtra("for_edit_template", false)
        templateUuid = intent.getStringExtra("template_uuid")
        isPreview = intent.getBooleanExtra("IS_FOR_PREVIEW", false)

        // The view model is scoped to this activity's store, so it survives a configuration
        // change.
        viewModel = ViewModelProvider(
            viewModelStore,
            defaultViewModelProviderFactory,
            defaultViewModelCreationExtras
        )[DiaryEditorViewModel::class.java]

        // Reuses the uuid saved under editor_session_uuid in onSaveInstanceState, or gets a new
        // one on a fresh start.
        val sessionUuid = viewModel.getOrCreateUuid(savedInstanceState?.getString("editor_session_uuid"))
        // Set before the views are bound and cleared in onPause when the screen finishes.
        EditSessionHolder.current = DiaryEditSession(
            model = viewModel,
            isEdit = !isPreview,
            isTemplateEdit = forEditTemplate
        )

        // Inflated only after the view model exists, because the lazy helpers read both.
        binding = ActivityDiaryEditorBinding.inflate(LayoutInflater.from(this))

        saveButtonEdge = GlassEdgeDrawable(
            binding.saveBg.radius,
            GlassEdgeSurface.Profile.COMPACT_BUTTON
        )

        binding.saveButton.background = saveButtonEdge
        val hintParams = binding.diaryLengthHint.layoutParams as ViewGroup.MarginLayoutParams
        // Both side margins are the clamped value minus 10, floored at 0 and converted from dp.
        hintParams.marginStart = UiUtils.dp((AppHelpers.clamp(30, 0, 64) - 10).coerceAtLeast(0))
        hintParams.marginEnd = UiUtils.dp((AppHelpers.clamp(30, 0, 64) - 10).coerceAtLeast(0))

        setContentViewWithoutPadding(binding.root)

        binding.inputToolBar.navigationBarBgArea = binding.navigationBarBgArea

        //如果通过topic创建的diary,则主动添加选择的topic
        val topicAttach = intent.getStringExtra("topic_attach")
        // The extra is a comma-separated id list. An empty string is turned into an empty list,
        // because splitting it would yield one empty id.
        if (topicAttach != null) {
            val ids = if (topicAttach.length == 0) emptyList() else topicAttach.split(",")
            topicAttachments.addAll(ids)
        }

        //如果由到这天创建,提前设置时间
        val targetTime = intent.getLongExtra("target_time", -1L)
        // -1 means no date was given. Otherwise the entry's timestamp is preset before loading.
        if (targetTime != -1L) {
            viewModel.timestamp.value = targetTime
        }

        // Each of these observers re-runs the hint or the chrome, because each one changes an
        // input they read.
        viewModel.contentLength.observe(this) { length ->
            charCount = length ?: 0
            updateLengthHint()
        }
        viewModel.previewMode.observe(this) {
            applyPreviewMode()
        }
        viewModel.contentObserver.observe(this) {
            updateLengthHint()
        }
        viewModel.previewBackground.observe(this) {
            updateLengthHint()
        }

        val keyboard = keyboardController
        val onImeVisibilityChanged: (Boolean) -> Unit = { binding.editContent.requestLayout() }
        // Creates the controller's insets helper before the callbacks are attached
        keyboard.insetsHelper
        // One callback serves as both the insets listener and the insets animation callback on the
        // decor view. It forwards IME visibility to the controller, which lays the editor out
        // again.
        val decorView = keyboard.activity.window.decorView
        val insetsCallback = KeyboardInsetsCallback { visible ->
            keyboard.onImeVisibilityChanged(visible, onImeVisibilityChanged)
        }
        ViewCompat.setOnApplyWindowInsetsListener(decorView, insetsCallback)
        ViewCompat.setWindowInsetsAnimationCallback(decorView, insetsCallback)
        val scrollHelper = keyboard.scrollHelper()
        // When a scroll helper exists, it is told about content changes and asked to refresh its
        // empty-area touch position.
        if (scrollHelper != null) {
            val editorLayout = scrollHelper.editorLayout
            editorLayout.contentListeners.add { scrollHelper.onEditorContentChanged() }
            editorLayout.setEmptyAreaTouchPosRefreshCallback { scrollHelper.refreshEmptyAreaTouchPos() }
        }

        val sync = panelSync
        sync.editor.contentListeners.add { sync.onEditorContentChanged() }

        // Binds the background, back button, date, mood and toolbar views to the view model. Two
        // optional views are passed as null.
        editorBinder.bindEditorObservers(
            hostActivity() as AppCompatActivity, viewModel, binding.editContent,
            binding.bgView, binding.backButton,
            null, null,
            binding.dateView, binding.moodView,
            binding.inputToolBar, binding.toolbarShadow,
            false
        )

        editorBinder.setupToolbarActions(
            this, viewModel, binding.editContent,
            binding.tagLayoutView
        ) {
            updateLengthHint()
        }
        // The metadata row (mood, weather, tags, place, notebook, photos) works for this screen.
        editorBinder.bindHeadLayout(this, viewModel, binding.editContent, binding.tagLayoutView, app.measurement.TagController(0, this))

        // The toolbar gets the panel container and presenter from the page panel, so its buttons
        // open pages in that panel.
        val presenter = funPagePresenter
        val toolBar = binding.inputToolBar
        toolBar.panelContainer = presenter.panelContainer
        toolBar.funPagePresenter = presenter
        // FreeEditSession is global state, set up once here and reset in onPause when the screen
        // finishes. With the premium bypass on, no free session starts. Otherwise a free session
        // is active only while the HAS_USED_FREE_EDIT_SESSION preference is still false.
        if (!FreeEditSession.initialized) {
            FreeEditSession.initialized = true
            FreeEditSession.freeSessionActive = false
            val bypassed = AppServices.premium().shouldBypassInit()
            FreeEditSession.bypassed = bypassed
            FreeEditSession.sessionUsed = false
            if (!bypassed) {
                val canUseFreeSession: Boolean
                if (AppServices.premium().shouldBypassInit()) {
                    canUseFreeSession = true
                } else {
                    // Creates the store on first use, over the packageName_preferences file that
                    // the platform's default shared preferences also use.
                    if (PrefsStore.instance == null) {
                        val context = AppContextProvider.context
                        val store = PrefsStore()
                        PrefsStore.prefs = context.applicationContext
                            .getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
                        PrefsStore.instance = store
                    }
                    canUseFreeSession = !PrefsStore.getBoolean("HAS_USED_FREE_EDIT_SESSION", false)
                }
                if (canUseFreeSession) {
                    FreeEditSession.freeSessionActive = true
                }
            }
        }
        val editorView = binding.editContent
        toolBar.editorView = editorView
        val lifecycleObserver = toolBar.lifecycleObserver
        // The observer is removed from any earlier lifecycle before being added to the hosting
        // activity's, so it is never registered twice. The lifecycle is null when the toolbar's
        // context is not an AppCompatActivity.
        toolBar.boundLifecycle?.removeObserver(lifecycleObserver)
        val toolBarActivity = ContextUtils.findActivity(toolBar.context)
        val lifecycle = (toolBarActivity as? AppCompatActivity)?.lifecycle
        toolBar.boundLifecycle = lifecycle
        lifecycle?.addObserver(lifecycleObserver)
        editorView.contentListeners.add { toolBar.onEditorContentChanged() }

        binding.saveButton.setOnClickListener {
            if (forEditTemplate) saveAsTemplate() else draftSaver.saveAndExit()
        }
        binding.backButton.setOnClickListener {
            confirmDiscardAndExit()
        }

        mediaPresenter.attach(binding.editContent, this)

        statsBinder.bind(null, viewModel)

        // Loading waits until the root view has run its posted message. Loading the view model
        // comes before the draft saver reads the content.
        binding.root.post {
            viewModel.loadEditor(noteId, templateUuid, forEditTemplate, savedInstanceState, sessionUuid)
            draftSaver.loadContent(app.ad.EditorLambda(this, 4))
        }

        //渲染主题
        val currentTheme = ThemeManager.instance.currentTheme() as? ThemeColors
        // Falls back to the default colours when the current theme is not a ThemeColors.
        applyThemeColors(currentTheme ?: ThemeManager.defaultColors())

        // The glass edge is invalidated after each layout of the save card so it redraws at the
        // card's new size.
        binding.saveBg.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            saveButtonEdge.invalidateSelf()
        }

        AppServices.premium().preloadInterstitialAd(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the shared scope stops the saver and presenter coroutines before the
        // transition view is released.
        coroutineScope.cancel()

        // 清理过渡动画视图，释放资源
        transitionView?.let {
            it.release()
            it.scope.cancel() // 取消协程
        }
        transitionView = null
    }

    override fun onPause() {
        super.onPause()

        // The editor state is persisted in every case. The second argument is true only when the
        // screen is not finishing.
        binding.editContent.persistState(
            null,
            !isFinishing
        )

        viewModel.flushEditorState()

        if (isFinishing) {
            // 退出页面时先取消所有的保存
            draftSaver
            // On exit, queued saves that have not started are dropped. The return below also skips
            // the background draft save.
            SaveTaskQueueManager.cancelAllNotRunTask()

            //页面销毁时的清理工作
            val toolBar = binding.inputToolBar
            if (FreeEditSession.initialized) {
                // Use of the free session is written to preferences only if it was both active and
                // used. All the session flags are then reset so the next editor starts fresh.
                if (FreeEditSession.freeSessionActive && FreeEditSession.sessionUsed) {
                    if (PrefsStore.instance == null) {
                        val context = AppContextProvider.context
                        val store = PrefsStore()
                        PrefsStore.prefs = context.applicationContext
                            .getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
                        PrefsStore.instance = store
                    }
                    PrefsStore.putBoolean("HAS_USED_FREE_EDIT_SESSION", true)
                }
                FreeEditSession.freeSessionActive = false
                FreeEditSession.bypassed = false
                FreeEditSession.sessionUsed = false
                FreeEditSession.initialized = false
            }
            // Tears the toolbar down: its panels, pending insertion, resources, lifecycle observer
            // and any posted runnable.
            toolBar.closePanels()
            toolBar.pendingInsertion = null
            toolBar.releaseResources()
            toolBar.boundLifecycle?.removeObserver(toolBar.lifecycleObserver)
            toolBar.boundLifecycle = null
            val pendingRunnable = toolBar.pendingRunnable
            if (pendingRunnable != null) {
                toolBar.uiHandler.removeCallbacks(pendingRunnable)
            }
            toolBar.pendingRunnable = null

            EditSessionHolder.current = null

            return
        }

        // When moving to the background, a draft is saved outside preview, but not during a
        // configuration change.
        if (!isPreview && !isChangingConfigurations) {
            Log.i(
                "SaveTaskQueueManager",
                Thread.currentThread().name + ":切入后台都强制保存一下草稿"
            )
            draftSaver.saveDraft(true)
        }
    }

    override fun onResume() {
        super.onResume()
        binding.inputToolBar.onHostResume()
        val presenter = funPagePresenter

        // Only the page currently shown in the panel is updated. Each lock control is re-evaluated
        // against the current premium bypass state.
        if (presenter.isShowing()) {
            // 直接更新面板中当前显示的页面
            val page = presenter.panelView.pageContainer.getChildAt(0)
            if (page is BgSelectPage) {
                val pageBinding = page.mViewBinding as BgPageBinding?
                if (pageBinding != null) {
                    val bgPageRecyclerView = pageBinding.recyclerView
                    val bypassed = AppServices.premium().shouldBypassInit()
                    val models = RecyclerExt.adapterOf(bgPageRecyclerView).models

                    // 直接遍历RecyclerView的所有子view来更新按钮状态
                    for (itemView in bgPageRecyclerView.children) {
                        // A child with no adapter position gives null from getOrNull, so its use
                        // button is hidden.
                        val item = models?.getOrNull(bgPageRecyclerView.getChildAdapterPosition(itemView))
                        val bgItem = item as? BackgroundItem

                        val useButton = itemView.findViewById<ImageView>(R.id.btn_use)

                        if (useButton != null) {
                            val panelItem = bgItem
                            // The use button shows only for premium backgrounds while the bypass
                            // is off.
                            val isLocked = panelItem != null && panelItem.isPremium && !bypassed
                            UiUtils.setVisibleOrGone(useButton, isLocked)
                        }
                    }
                }
            } else if (page is FunPageView) {
                val pageBinding = page.mViewBinding as FunPageBinding?
                if (pageBinding != null) {
                    val funPageRecyclerView = pageBinding.recyclerView
                    val bypassed = AppServices.premium().shouldBypassInit()
                    val items = AppHelpers.funPageItems()
                    for (itemView in funPageRecyclerView.children) {
                        val item = items.getOrNull(funPageRecyclerView.getChildAdapterPosition(itemView))
                        val lockIcon = itemView.findViewById<ImageView>(2131363246)
                        if (lockIcon != null) {
                            UiUtils.setVisibleOrInvisible(lockIcon, item != null && item.isPremium() && !bypassed)
                        }
                    }
                }
            } else if (page is TodoListPageView) {
                val pageBinding = page.mViewBinding as TodoListBinding?
                if (pageBinding != null) {
                    // The premium entry of the to-do page is visible only while the bypass is off.
                    UiUtils.setVisibleOrInvisible(pageBinding.premiumEntry, !AppServices.premium().shouldBypassInit())
                }
            }
        }

        // The keyboard is hidden and the toolbar told it is closed. Any exception here is
        // swallowed.
        try {
            if (KeyboardUtils.isSoftInputVisible(this)) KeyboardUtils.hideSoftInput(this)
            binding.inputToolBar.updateKeyboardState(false)
        } catch (e: Exception) {
            // 忽略异常
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {

        // The lateinit checks stop this from throwing if the state is saved before onCreate has
        // assigned both. Preview screens save nothing.
        if (::binding.isInitialized && ::viewModel.isInitialized && !isPreview) {
            val saver = draftSaver

            // Only loaded content with user edits is captured. The serialized content is pushed
            // into the view model and also stored in the retained copy of the diary.
            if (saver.isContentLoaded && saver.hasUserEdits) {
                val diary = saver.buildDiary(saver.editorView as RichTextEditorView)
                if (diary != null) {
                    val content: String = saver.serializeContent()
                    (saver.viewModel as DiaryEditorViewModel).updateContent(content)
                    val saverViewModel = saver.viewModel as DiaryEditorViewModel

                    // Kept in the view model, which survives configuration changes. Pending and
                    // deleted files are stored as absolute path lists.
                    saverViewModel.retainedState = RetainedState(
                        viewModel.getOrCreateUuid(null),
                        saver.originalDiary?.copy(),
                        diary.copy(richContent = content),
                        saver.originalTemplate?.copy(),
                        saver.templateInfo?.copy(),
                        saver.isNewDiary(),
                        saver.isTemplateMode,
                        saver.sourceTemplateUuid,
                        saver.hasUserEdits,
                        ArrayList(saver.pendingFiles.map { it.absolutePath }),
                        ArrayList(saver.deletedFiles.map { it.absolutePath })
                    )
                }
            }

            // Saved whenever the guard passes, so onCreate's getOrCreateUuid gets the same session
            // uuid back.
            outState.putString("editor_session_uuid", viewModel.getOrCreateUuid(null))
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * With the bypass and native check on, the user is treated as non-premium. Premium users get
     * an extra paragraph and a different button label. For non-premium users, the action opens the
     * premium page.
     */
    fun showMediaLimitDialog(activity: AppCompatActivity) {
        val premium = AppServices.premium()
        val isPremium = if (premium.shouldBypassInit() && NativeLib.optimizeMemoryUsage()) {
            false
        } else {
            premium.hasPremiumFeature()
        }
        val limit = if (AppServices.premium().shouldBypassInit() && NativeLib.optimizeMemoryUsage()) 30 else 3
        // The message is formatted with the same limit that remainingMediaSlots applies.
        val message = getString(2131951676, limit)
        AppDialogs.showActionDialog(
            activity,
            if (isPremium) message + "\n\n" + getString(2131951677) else message,
            if (isPremium) androidx.work.impl.model.f.k(2131953594) else androidx.work.impl.model.f.k(2131952029),
            { if (!isPremium) AppServices.premium().openPremiumPage(activity) }
        )
    }

    /**
     * Uses the same premium rule as the media dialog, but the message does not include a count.
     */
    fun showAudioLimitDialog() {
        val isPremium = if (AppServices.premium().shouldBypassInit() && NativeLib.optimizeMemoryUsage()) {
            false
        } else {
            AppServices.premium().hasPremiumFeature()
        }
        AppDialogs.showActionDialog(
            this,
            getString(if (isPremium) 2131952404 else 2131952607),
            androidx.work.impl.model.f.k(if (isPremium) 2131953594 else 2131952029),
            { if (!isPremium) AppServices.premium().openPremiumPage(this) }
        )
    }
}
