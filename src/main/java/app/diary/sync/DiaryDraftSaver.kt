/*
 * Builds Diary rows from the rich text editor and writes them through SaveTaskQueueManager as
 * autosaved drafts, final saves or templates, and fills the editor when a diary opens. titleLocked
 * and draftText pick one of four modes (read-only, save-enabled, new, preview), and these modes
 * gate saveDraft and resolveDraftUuid. buildDiary feeds every save path: it copies currentDiary
 * when one exists, or else makes a new Diary under the uuid from resolveDraftUuid. Draft dedup
 * runs through the view model's pendingPair: cacheDraftDiary seeds it, isSameAsDraft compares
 * against it, and ConfiguredSaveDiaryRunnable refreshes it after writing. After a final save,
 * deleteAttachment removes the files queued in deletedFiles, taking the LiveAttachments lock for
 * Live_<n> folders.
 */
package app.diary.sync

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.ad.DiaryEditorViewModel
import app.common.util.DataPresenter
import app.diary.content.PlaceIdsResolver
import app.settings.AppSettingsUtils
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.toast.ToastHelper
import com.lp.diary.time.lock.data.draft.DraftBean
import com.lp.diary.time.lock.data.draft.SaveTaskQueueManager
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.database.table.TemplateInfo
import com.lp.diary.time.lock.database.table.TemplateJson
import app.feature.AppBridge
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import com.lp.diary.time.lock.feature.location.LocationDraftChange
import com.lp.diary.time.lock.feature.location.LocationRepository
import com.lp.diary.time.lock.feature.tag.TagType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.common2.ValueProvider
import com.lp.diary.time.lock.feature.panel.background.BackgroundItem
import java.io.File
import java.io.IOException

/**
 * 日记草稿保存与构建
 */
class DiaryDraftSaver(
    activity: AppCompatActivity,
    hteContent: RichTextEditorView,
    viewModel: DiaryEditorViewModel,
    scope: CoroutineScope
) : DataPresenter(activity, hteContent, viewModel, scope) {

    /**
     * Time of the latest edit in epoch ms. 0 means no edit yet: hasUserEdits reports that, and
     * saveDraft treats it as nothing to save.
     */
    @Volatile
    var lastChangeTime = 0L

    /**
     * 是否恢复了数据
     */
    @Volatile
    var dataRestored = false
    /**
     * When true, saveDraft returns at once.
     */
    @Volatile
    var paused = false

    /**
     * The stored diary being edited, if any. When set, ConfiguredSaveDiaryRunnable writes drafts
     * into its draftContent instead of inserting a row, and isSameAsDraft compares against it.
     */
    var originalDiary: Diary? = null
    /**
     * Copy of the template the editor was opened from, kept as the original; isNewTemplate reads
     * it, while edits go to currentTemplate.
     */
    var template: TemplateInfo? = null
    /**
     * When non-null, buildDiary copies it and so keeps its id and uuid. saveAndExit replaces it
     * with the saved diary, and saveDraft uses a missing id to set the queue flag.
     */
    @Volatile
    var currentDiary: Diary? = null
    /**
     * Template under edit. If it is set before resolveDraftUuid first runs, its uuid becomes the
     * draft uuid for a new or save-enabled diary.
     */
    @Volatile
    var currentTemplate: TemplateInfo? = null
    /**
     * While true, isSameAsDraft and cacheDraftDiary skip, and loadContent passes the value to the
     * location launch.
     */
    @Volatile
    var loading = false
    /**
     * With draftText this picks the mode: locked with empty text is new, locked with text is
     * save-enabled, unlocked with text is read-only, and unlocked and empty is preview-only.
     */
    @Volatile
    var titleLocked = false
    @Volatile
    var draftText: String? = null
    /**
     * Empty until resolveDraftUuid assigns it. After that it is returned unchanged, so one editor
     * session keeps one uuid.
     */
    var draftUuid: String = ""
    // 草稿自动保存开关，关闭时跳过 SaveTaskQueueManager 的自动草稿保存。默认 true。
    @Volatile var autoSaveEnabled: Boolean = true

    // Template editing state: the editor is in template mode when opened for a template, and
    // isSavingTemplate is set once the user asks to save it as one.
    @Volatile var isSavingTemplate = false
    var isTemplateMode = false
    var sourceTemplateUuid: String? = null
    /**
     * Attachments removed during editing. saveAndExit deletes each one through deleteAttachment
     * only after the diary row is written, then clears the list.
     */
    val deletedFiles = ArrayList<File>()
    /**
     * Empty when DataPresenter's fileList is null.
     */
    val pendingFiles: List<File> get() = fileList ?: emptyList()
    val editorView: RichTextEditorView get() = editor as RichTextEditorView
    val vm: DiaryEditorViewModel get() = viewModel as DiaryEditorViewModel
    val isContentLoaded: Boolean get() = dataRestored
    val hasUserEdits: Boolean get() = lastChangeTime != 0L
    val originalTemplate: TemplateInfo? get() = template
    /**
     * Alias of currentTemplate, so reads and writes share its volatile field.
     */
    var templateInfo: TemplateInfo?
        get() = currentTemplate
        set(value) { currentTemplate = value }

    /**
     * True while no saved template backs the editor: either none was loaded, or the loaded copy
     * has no database id.
     */
    fun isNewTemplate(): Boolean = template == null || template?.id == null

    /**
     * True when no template is set or its name is null or blank.
     */
    fun isTemplateInfoIncomplete(): Boolean = templateInfo?.templateName.isNullOrBlank()

    /**
     * The same HTML that buildDiary stores as richContent; the saves that overwrite richContent
     * call it again after buildDiary.
     */
    fun serializeContent(): String = editorView.getHtml2()

    /** Stores name and description on the template, then saves it through the queue. */
    fun saveTemplateInfo(name: String, desc: String, afterSave: () -> Unit) {
        // An existing template is edited in place, so the later save updates the same object.
        val info = templateInfo
        if (info != null) {
            info.templateName = name
            info.templateDesc = desc
        } else {
            // A new template takes the draft uuid, which saveTemplate later uses to find the
            // inserted row; saveTemplate replaces the empty json and sort number 0 when it
            // inserts.
            templateInfo = TemplateInfo(null, name, desc, "", 0, System.currentTimeMillis(), resolveDraftUuid(), 1)
        }
        // The write runs on the queue, not on the calling thread.
        SaveTaskQueueManager.sendNewTask({ saveTemplate(afterSave) }, true)
    }

    /** Builds the diary from the editor and writes it as a template: update by id, else insert. */
    fun saveTemplate(afterSave: () -> Unit) {
        // A failed build or an over-limit text ends the save here, without clearing
        // isSavingTemplate or running afterSave.
        val diary = buildDiary(editorView) ?: return
        if (checkTextLimit(this, diary)) return
        val json = TemplateJson(serializeContent(), diary).generateJsonBySelf()
        val dao = AppBridge.getDatabase().templateDao()
        val info = templateInfo
        val now = System.currentTimeMillis()
        // An id means the row exists, so only the json and the update time change.
        if (info?.id != null) {
            info.templateJson = json
            info.lastUpdateTime = now
            dao.update(info)
        } else {
            // New templates sort after all others: with sort numbers 1 and 4 stored, the new one
            // gets 5; with none stored, it gets 1.
            val sort = (dao.getAll().maxOfOrNull { it.sortNum } ?: 0) + 1
            val saved = TemplateInfo(null, info?.templateName ?: "", info?.templateDesc ?: "", json, sort, now, resolveDraftUuid(), 1)
            dao.insert(saved)
            // Re-reads by the draft uuid to pick up the id the database assigned, so a second save
            // updates instead of inserting; if the lookup finds nothing, the unsaved object is
            // kept.
            templateInfo = dao.getByUuid(resolveDraftUuid()).firstOrNull() ?: saved
        }
        // afterSave runs on the UI thread once the write is done; without an AppCompatActivity it
        // is not called.
        isSavingTemplate = false
        (activity as? AppCompatActivity)?.runOnUiThread(afterSave)
    }

    /** Saves the edited diary (insert when new, update otherwise) and closes the editor. */
    fun saveAndExit() {
        val host = activity as? AppCompatActivity
        // Everything below runs as a queued task, and nothing happens if the build fails or the
        // text is over the limit.
        SaveTaskQueueManager.sendNewTask({
            val diary = buildDiary(editorView)
            if (diary != null && !checkTextLimit(this, diary)) {
                val db = AppBridge.getDatabase()
                // the place shown in the meta row leads the entry's place ids; one added in the panel is stored as a place first
                val session = vm.scopedLauncher
                val change = LocationDraftChange(session.locationResult.value, true, session.requestId, session.locationId)
                // The resolver runs inside runInTransaction with the original diary's place ids
                // (empty for a new diary) and the edited ones; its result replaces the diary's
                // placeIds.
                val placeIds = db.runInTransaction(PlaceIdsResolver(LocationRepository(db), change, originalDiary?.placeIds ?: "", diary.placeIds))
                // Clearing draftContent marks the diary as having no pending draft, which is what
                // isSameAsDraft and cacheDraftDiary check.
                val saved = diary.copy(richContent = serializeContent(), draftContent = "", placeIds = placeIds)
                val dao = db.diaryDao()
                // Upsert by uuid: a diary without an id may already have a draft row under its
                // uuid, written by ConfiguredSaveDiaryRunnable, and that row is then updated
                // instead of a second one being inserted.
                val stored = if (saved.id != null) null else dao.getByUuid(saved.uuid).firstOrNull()
                if (saved.id == null && stored == null) dao.insertDiary(saved) else dao.update(saved.copy(id = saved.id ?: stored?.id))
                // the entry's body file (DiaryContent), which backup and sync read, follows the row
                (saved.id ?: stored?.id ?: dao.getByUuid(saved.uuid).firstOrNull()?.id)?.let { LocalFileHelper.saveDiaryBackup(saved, it.toLong()).onSuccess() }
                // Only after the row and its body file are written are removed attachments deleted
                // and the activity finished on the UI thread.
                currentDiary = saved
                deletedFiles.forEach { deleteAttachment(it) }
                deletedFiles.clear()
                host?.runOnUiThread { host.finish() }
            }
        }, true)
    }

    /**
     *  保存草稿
     */
    fun saveDraft(forceInsert: Boolean) {
        // Proceeds only when not paused, with auto-save on, and in a mode that is neither
        // save-enabled nor new, which by the flags means read-only or preview-only.
        if (paused || isSaveEnabled() || isNewDiary() || !autoSaveEnabled) {
            Log.i(
                "SaveTaskQueueManager",
                Thread.currentThread().name + ":本次保存草稿被阻止了"
            )
            return
        }
        val isRestoringDataComplete = dataRestored
        // Also waits until the editor content is restored and at least one edit has been recorded.
        if (!isRestoringDataComplete || 0L == lastChangeTime) {
            Log.i(
                "SaveTaskQueueManager",
                Thread.currentThread().name + ":数据还没有恢复完成，本次不保存草稿"
            )
            return
        }
        // Edits younger than 3 s are not saved: with lastChangeTime 1000 and now 3500, the diff is
        // 2500 and the call returns. abs turns a lastChangeTime ahead of the clock into a positive
        // distance.
        val diff = Math.abs(System.currentTimeMillis() - lastChangeTime)
        if (diff < 3000) {
            val msg = "说明差异太小了，数据可能还没初始化完毕，这时候不要盲目存草稿 $diff"
            Log.i(
                "SaveTaskQueueManager",
                Thread.currentThread().name + ":" + msg
            )
            return
        }
        // The second argument is true when forceInsert is set or the current diary has no id yet;
        // ConfiguredSaveDiaryRunnable does the write.
        SaveTaskQueueManager.sendNewTask(ConfiguredSaveDiaryRunnable(this), forceInsert || currentDiary?.id == null)
    }

    /**
     *  解析草稿uuid，一个草稿只分配一个uuid
     */
    fun resolveDraftUuid(): String {
        if (draftUuid.isNotEmpty()) {
            return draftUuid
        }
        // 这边要区分是新建还是编辑
        if (isNewDiary() || isSaveEnabled()) {
            // A new or save-enabled diary takes its template's uuid, so draft and template share
            // one uuid; an edited diary keeps its own uuid.
            val template = currentTemplate
            if (template != null) {
                val uuid = template.uuid
                if (uuid?.isNotEmpty() == true) {
                    draftUuid = uuid
                    // The view model is told each adopted uuid so it uses the same one.
                    vm.updateUuid(uuid)
                    return draftUuid
                }
            }
        } else {
            val diary = currentDiary
            if (diary != null) {
                val uuid = diary.uuid
                if (uuid?.isNotEmpty() == true) {
                    draftUuid = uuid
                    vm.updateUuid(uuid)
                    return draftUuid
                }
            }
        }

        //没有找到就新建一个uuid
        draftUuid = vm.getOrCreateUuid(null)
        return draftUuid
    }

    /**
     * 从编辑器构建 [Diary] 对象
     */
    fun buildDiary(editor: RichTextEditorView): Diary? {
        // Any exception while reading the editor yields null, and every caller treats null as
        // nothing to save.
        try {
            val html2 = editor.getHtml2()
            Log.i(javaClass.simpleName, Thread.currentThread().name + ":" + "getOrNewDiary htmlContent = " + html2)
            val first = editor.buildEditData()
            val allPicAndVideoNameLis = editor.allPicAndVideoNameLis
            val newDiary: Diary
            val mEtTitleCenter = editor.titleView
            val diaryTitle = mEtTitleCenter?.titleText ?: ""
            // 去除首尾换行符，并合并连续换行为单个换行
            val rawBody = editor.getBodyStr()
            // Two-phase scan: start moves past leading line breaks, then, once a non-break is met,
            // end moves back past trailing ones. For "\n\nab\n", start stops at 2 and end at 3,
            // giving ab. An empty or all-break body leaves start past end and yields an empty
            // string.
            var start = 0
            var end = rawBody.length - 1
            var trimmed = false
            while (start <= end) {
                val char = rawBody[if (trimmed) end else start]
                if (char == '\n' || char == '\r') {
                    if (trimmed) end-- else start++
                } else {
                    if (trimmed) break
                    trimmed = true
                }
            }
            // Inner runs of two or more \n collapse to one, so a\n\n\nb becomes a\nb; textNum and
            // the 100000 limit count this cleaned text.
            val diaryBody = rawBody.subSequence(start, end + 1).toString().replace("\\n{2,}".toRegex(), "\n")
            // 编辑模式时，直接copy但更新必要字段
            val orgDiary = this.currentDiary
            // An edited diary keeps every field not set below, including id, uuid and createTime.
            // A new one gets the draft uuid, and its createTime equals this edit time.
            if (orgDiary != null) {
                val lastEditTime = System.currentTimeMillis()
                // showTime comes from the view model's timestamp, which loadContent seeds from the
                // stored diary, or fixes when a new diary opens.
                val creatTime = vm.ensureTimestamp()
                val fontSize = this.editorView.textEditorStateModel.textSize
                val backgroundImg = "color_0"
                val textAlignment = this.editorView.textEditorStateModel.alignment
                val letterSpacing = this.editorView.textEditorStateModel.letterSpace
                val lineSpacing = this.editorView.textEditorStateModel.lineSpace
                val trackerSnapshot = vm.saveTracker
                val labId = trackerSnapshot.lab
                val weatherId = trackerSnapshot.weather
                val moodStr = joinMoodTags(trackerSnapshot.mood)
                val notebookId = trackerSnapshot.noteBook
                val imgPicAndVideo = vm.joinPicNames(allPicAndVideoNameLis)
                //权限
                val keyStatus = first.first.toInt()
                // A background picked in the panel wins. Otherwise the liked background color for
                // the current light or dark theme is used, and if that lookup returns null or
                // throws, a fixed fallback for the mode is used.
                val contentObserverBg = vm.contentObserver.value as? BackgroundItem
                val background = if (null != contentObserverBg) {
                    contentObserverBg!!.id
                } else {
                    var needBlackColor = false
                    try {
                        val currentTheme = ThemeTransitionManager.getInstance().getCurrentTheme() as? ThemeColors
                        // 当前主题不是 ThemeColors 时回退到 ThemeManager
                        val actualBean = currentTheme ?: ThemeManager.getCurrentTheme()
                        needBlackColor = actualBean.isDarkMode()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        needBlackColor = false
                    }
                    var value: String
                    try {
                        value = AppSettingsUtils.getLikeBgColor(needBlackColor)
                            ?: (if (needBlackColor) "color_black_blue_more" else backgroundImg)
                    } catch (e: Exception) {
                        value = if (needBlackColor) "color_black_blue_more" else backgroundImg
                    }
                    value
                }
                newDiary = orgDiary.copy(
                    title = diaryTitle,
                    smallContent = diaryBody,
                    textNum = diaryBody.length,
                    richContent = html2,
                    lastUpdateTime = lastEditTime,
                    showTime = creatTime,
                    globalAlignGravity = textAlignment,
                    globalTextColor = this.editorView.textEditorStateModel.textColor ?: "",
                    globalTextSpaceScale = letterSpacing,
                    globalLineSpaceScale = lineSpacing,
                    globalTextSize = fontSize.toInt(),
                    labIds = labId,
                    weatherIds = weatherId,
                    moodIds = moodStr,
                    noteBookIds = notebookId,
                    picNames = imgPicAndVideo,
                    bgId = background,
                    status = 1,
                )
            } else {
                // Resolving the uuid here may create and cache it, so later builds reuse the same
                // uuid.
                val draftUuid = this.resolveDraftUuid()
                val creatTime = vm.ensureTimestamp()
                val lastEditTime = System.currentTimeMillis()
                val fontSize = this.editorView.textEditorStateModel.textSize
                val backgroundImg = "color_0"
                val textAlignment = this.editorView.textEditorStateModel.alignment
                val letterSpacing = this.editorView.textEditorStateModel.letterSpace
                val lineSpacing = this.editorView.textEditorStateModel.lineSpace
                val labId = vm.saveTracker.lab
                val weatherId = vm.saveTracker.weather
                val moodStr = joinMoodTags(vm.saveTracker.mood)
                val notebookId = vm.saveTracker.noteBook
                val imgPicAndVideo = vm.joinPicNames(allPicAndVideoNameLis)
                val contentObserverBg = vm.contentObserver.value as? BackgroundItem
                val background = if (null != contentObserverBg) {
                    contentObserverBg!!.id
                } else {
                    var needBlackColor = false
                    try {
                        val currentTheme = ThemeTransitionManager.getInstance().getCurrentTheme() as? ThemeColors
                        // 当前主题不是 ThemeColors 时回退到 ThemeManager
                        val actualBean = currentTheme ?: ThemeManager.getCurrentTheme()
                        needBlackColor = actualBean.isDarkMode()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        needBlackColor = false
                    }
                    var value: String
                    try {
                        value = AppSettingsUtils.getLikeBgColor(needBlackColor)
                            ?: (if (needBlackColor) "color_black_blue_more" else backgroundImg)
                    } catch (e: Exception) {
                        value = if (needBlackColor) "color_black_blue_more" else backgroundImg
                    }
                    value
                }
                //权限
                val keyStatus = first.first.toInt()
                newDiary = Diary(
                    uuid = draftUuid,  // 草稿分配固定uuid，用于唯一标识草稿
                    title = diaryTitle,
                    smallContent = diaryBody,
                    textNum = diaryBody.length,
                    richContent = html2,
                    lastUpdateTime = lastEditTime,
                    showTime = creatTime,
                    createTime = lastEditTime,
                    globalAlignGravity = textAlignment,
                    globalTextColor = this.editorView.textEditorStateModel.textColor ?: "",
                    globalTextSpaceScale = letterSpacing,
                    globalLineSpaceScale = lineSpacing,
                    globalTextSize = fontSize.toInt(),
                    labIds = labId,
                    weatherIds = weatherId,
                    moodIds = moodStr,
                    noteBookIds = notebookId,
                    picNames = imgPicAndVideo,
                    bgId = background,
                    status = 1
                )
            }

            Log.i("SaveTaskQueueManager", Thread.currentThread().name + ":" + "getOrNewDiary newDiary:" + newDiary)
            return newDiary
        } catch (e: Exception) {
            return null
        }
    }

    override fun isReadOnly(): Boolean = !titleLocked && !draftText.isNullOrEmpty()

    override fun isNewDiary(): Boolean = titleLocked && draftText.isNullOrEmpty()

    /** View mode: neither read-only, save-enabled nor new (the fourth state, as DataPresenter.saveDiary reads it). */
    fun isPreviewOnly(): Boolean = !isReadOnly() && !isSaveEnabled() && !isNewDiary()

    /** Whether the editor is still loading; the location lookup gets it as its first flag. */
    val editState: Boolean get() = loading

    /** Restores [diary] with its rich [text] into the editor. */
    fun applyDiary(diary: Diary, text: String) = saveDiary(diary, text)

    /**
     * Fills the editor with what the view model's loadEditor recorded: a stored diary (its draft,
     * else its content) through restoreDraft, otherwise an empty new diary with its title box and
     * first paragraph. [onRestored] runs once a stored diary is shown.
     */
    fun loadContent(onRestored: app.ad.EditorLambda) {
        // -1 means no stored diary; any other id loads that diary off the main thread and returns
        // early.
        val noteId = vm.noteId
        if (noteId != -1) {
            val scope = this.scope as CoroutineScope
            scope.launch(kotlinx.coroutines.Dispatchers.IO) {
                // The diary keeps its own time: buildDiary reads it back on the save thread.
                val stored = app.bridge2.DiaryRepository.findDiary(AppBridge.getDatabase().diaryDao(), noteId)
                // Only the time is set here, on the main thread; restoreDraft runs afterwards on
                // the IO coroutine even when no diary was found.
                if (stored != null) kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) { vm.timestamp.value = stored.suitShowTime }
                restoreDraft(scope, noteId, onRestored)
            }
            return
        }
        // A new diary's time is fixed on the main thread when it opens (or the target day set before).
        vm.ensureTimestamp()
        // Started from a template (template_uuid): it becomes the current template (a copy kept as the
        // original) and its content and background fill the editor; otherwise the topics picked
        // (topic_attach) each start a paragraph.
        currentTemplate = vm.templateUuid?.takeIf { it.isNotEmpty() }?.let { AppBridge.getDatabase().templateDao().getByUuid(it).firstOrNull() }
        // Order matters: currentTemplate is set before resolveDraftUuid below, so a new diary
        // opened from a template takes that template's uuid.
        template = currentTemplate?.copy()
        editorView.setNewTag(resolveDraftUuid())
        // Builds once to hand the activity the initial diary; a failed build just skips this step.
        buildDiary(editorView)?.let { (activity as? com.lp.diary.time.lock.feature.editor.DiaryEditorActivity)?.bindOutInfoGetter(it) }
        val templateForm = currentTemplate?.getTemplateJsonObj()
        if (templateForm != null) {
            saveDiary(templateForm.diary, templateForm.richContent)
            android.support.v4.media.session.a_2.i(templateForm.diary.bgId)?.let { vm.contentObserver.value = it }
        } else fillEditorText(this, (activity as? com.lp.diary.time.lock.feature.editor.DiaryEditorActivity)?.topicAttachments ?: ArrayList())
        // Set only after the editor is filled, since saveDraft returns early until this flag is
        // true.
        dataRestored = true
        // The third flag is true in read-only or preview-only mode and false for a new or
        // save-enabled diary.
        vm.scopedLauncher.launch(resolveDraftUuid(), loading, !isSaveEnabled() && !isNewDiary(), activity as? AppCompatActivity)
    }

    init {
        // The view model's insertDiaryData (the read-only preview pages) loads the stored diary's
        // content through this saver.
        vm.diaryInserter = { diary -> applyDiary(diary, LocalFileHelper.loadDiaryContent(diary, diary.uuid)) }
    }

    /**
     * After content was inserted: puts the editor's remembered selection back on its text box,
     * clamped to the box's text, when that box is still attached; a snapshot whose box is gone is
     * dropped.
     */
    fun restoreSelectionAndCursorController() {
        val editor = editorView
        val selection = editor.lastSelection ?: return
        val box = selection.editText
        // A selection whose box was detached is discarded, so it is not applied later.
        if (!box.isAttachedToWindow) {
            editor.lastSelection = null
            return
        }
        val length = box.text?.length ?: 0
        // Clamped to the current text: with 5 characters, a saved 3..9 becomes 3..5.
        box.setSelection(selection.start.coerceIn(0, length), selection.end.coerceIn(0, length))
    }

    fun isSameAsDraft(editDiary: Diary): Boolean {
        val orgDiary = originalDiary
        // With no original there is nothing stored to compare against, so the draft is always
        // written.
        if(orgDiary == null) return false
        // While loading, or once the original already holds a draft, every build counts as
        // changed.
        if (loading || orgDiary.draftContent.isNotEmpty()) return false
        val pending = vm.pendingPair
        // The view model's cached draft wins when it belongs to this uuid; a null cached bean
        // falls back to the original diary's fields.
        val savedDraftBean = if (pending != null && pending.first == orgDiary.uuid) {
            pending.second ?: DraftBean.fromDiary(orgDiary)
        } else {
            DraftBean.fromDiary(orgDiary)
        }
        // Relies on DraftBean equality, so only the fields DraftBean carries decide whether a save
        // is skipped.
        return savedDraftBean == DraftBean.fromDiary(editDiary)
    }

    override fun isSaveEnabled(): Boolean = titleLocked && !draftText.isNullOrEmpty()

    companion object {
        /**
         * 原始日记尚无待保存草稿时，构建当前编辑内容并缓存到 ViewModel
         */
        @JvmStatic
        fun cacheDraftDiary(presenter: DiaryDraftSaver) {
            // Seeds pendingPair at most once per original uuid, and only when auto-save is on,
            // loading is done and the original has no draft, so isSameAsDraft later compares edits
            // against this snapshot.
            val originalDiary = presenter.originalDiary
            if (originalDiary != null && presenter.autoSaveEnabled && !presenter.loading && originalDiary.draftContent.length <= 0) {
                val getPending = presenter.vm.pendingPair
                if (getPending?.first != originalDiary.uuid) {
                    val buildDiary = presenter.buildDiary(presenter.editor as RichTextEditorView)
                    if (buildDiary != null) {
                        presenter.vm.pendingPair = Pair(
                            originalDiary.uuid,
                            DraftBean.fromDiary(buildDiary)
                        )
                    }
                }
            }
        }

        @JvmStatic
        fun checkTextLimit(presenter: DiaryDraftSaver, editDiary: Diary): Boolean {
            // textNum is the cleaned body length from buildDiary: 100000 characters pass, while
            // 100001 shows the warning and returns true, which makes the caller drop the save.
            if (editDiary.textNum > 100000) {
                ToastHelper.showWarn(
                    androidx.work.impl.model.f.k(2131952230), true
                )
                return true
            }
            return false
        }

        @JvmStatic
        fun joinMoodTags(moodStr: String): String {
            // Tag ids are joined with underscores, so ids 3 and 7 give 3_7; an empty input skips
            // parsing and gives an empty string.
            return if (moodStr.isEmpty()) "" else ValueProvider.parseTagIds(moodStr, true, TagType.MOOD).joinToString("_")
        }

        /**
         * 恢复数据后填充编辑器文本
         */
        @JvmStatic
        fun fillEditorText(presenter: DiaryDraftSaver, paragraphs: ArrayList<String>) {
            val richEditor = presenter.editor as RichTextEditorView
            val firstEditText = richEditor.getOrCreateLastEditText()
            // Each topic becomes its text, a colon and four line breaks, so [Walk, Food] gives
            // Walk:\n\n\n\nFood:\n\n\n\n; with no topics the box is left untouched.
            if (paragraphs.isNotEmpty()) {
                firstEditText.setText(
                    if (paragraphs.isEmpty()) "" else buildString {
                        paragraphs.forEachIndexed { _, paragraph ->
                            append("$paragraph:")
                            append("\n\n\n\n")
                        }
                    }
                )
                firstEditText.clearFocus()
            }
            // The title and parse-finished steps run whether or not any topic was inserted.
            richEditor.refreshTitleStyle()
            presenter.setupTitleVisibility()
            richEditor.onParseFinished()
        }

        /**
         * 删除附件文件；Live 附件目录在加锁校验后递归删除，视频同时删除其关联文件
         */
        @JvmStatic
        fun deleteAttachment(file: File) {
            // Only names like Live_0 or Live_12 take the locked path; Live_01 and all other names
            // fall through to a plain delete.
            if (LiveAttachments.liveDirPattern.matches(file.name)) {
                // Uses the singleton's monitor, the same one saveLiveAttachment and
                // runSynchronized hold, so deleting and copying Live folders never overlap.
                synchronized(LiveAttachments.instance) {
                    require(LiveAttachments.liveDirPattern.matches(file.name))
                    val canonicalFile = file.canonicalFile
                    val parentFile = requireNotNull(file.absoluteFile.parentFile)
                    // The canonical path must equal the parent's canonical path plus the name; if
                    // the entry itself is a symbolic link the two differ and nothing is deleted.
                    if (canonicalFile != File(parentFile.canonicalFile, file.name)) {
                        throw IOException("Symbolic live attachment")
                    }
                    // A folder that is already gone is accepted, while a failed recursive delete
                    // throws.
                    if (file.exists() && !file.deleteRecursively()) {
                        throw IOException("Cannot delete live attachment")
                    }
                }
                return
            }
            // For a video, the matching _shot file in the same folder is removed before the video
            // itself.
            if (file.name.startsWith("Video")) {
                findVideoRelatedFile(file.absolutePath)?.delete()
            }
            file.delete()
        }

    }
}

/**
 * Queued draft save: builds the diary from the editor and, unless it matches the saved draft,
 * stores it. An existing diary keeps its saved content and gets the draft in draftContent; a new
 * one is upserted by uuid with the draft marker.
 */
class ConfiguredSaveDiaryRunnable(private val saver: DiaryDraftSaver) : Runnable {
    override fun run() {
        val diary = saver.buildDiary(saver.editorView) ?: return
        if (saver.isSameAsDraft(diary)) return
        val dao = AppBridge.getDatabase().diaryDao()
        val original = saver.originalDiary
        if (original != null) {
            // Only draftContent changes on the stored row, so its saved content stays until
            // saveAndExit. The bean is also cached in pendingPair, so an unchanged next build is
            // skipped.
            val updated = original.copy(draftContent = DraftBean.fromDiary(diary).generateJsonBySelf())
            dao.update(updated)
            saver.vm.pendingPair = Pair(original.uuid, DraftBean.fromDiary(diary))
        } else {
            // A diary not stored yet is written whole, marked by Diary.DRAFT_PRESENT and upserted
            // by uuid, so repeated autosaves of a new diary update one row, which saveAndExit
            // later finds by the same uuid.
            val draft = diary.copy(richContent = saver.serializeContent(), draftContent = Diary.DRAFT_PRESENT)
            val stored = dao.getByUuid(draft.uuid).firstOrNull()
            if (stored == null) dao.insertDiary(draft) else dao.update(draft.copy(id = stored.id))
        }
    }
}

/** A video's related file is its screenshot "<name>_shot.<ext>" in the same folder. */
fun findVideoRelatedFile(path: String): File? {
    val video = File(path)
    val dir = video.parentFile ?: return null
    // For …/Video_1.mp4, the first entry named Video_1_shot with any or no extension, such as
    // Video_1_shot.jpg, is returned; a missing parent or an unreadable folder gives null.
    return dir.listFiles()?.firstOrNull { it.nameWithoutExtension == video.nameWithoutExtension + "_shot" }
}
