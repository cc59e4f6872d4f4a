package app.diary.sync

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.ad.DiaryEditorViewModel
import app.common.util.DataPresenter
import app.settings.AppSettingsUtils
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.toast.ToastHelper
import com.lp.diary.time.lock.data.draft.DraftBean
import com.lp.diary.time.lock.data.draft.SaveTaskQueueManager
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.database.table.TemplateInfo
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import com.lp.diary.time.lock.feature.tag.TagType
import kotlinx.coroutines.CoroutineScope
import logging.logTag
import tags.parseTagIds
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
) : DataPresenter<RichTextEditorView, DiaryEditorViewModel>(activity, hteContent, viewModel, scope) {

    @Volatile
    var lastChangeTime = 0L

    /**
     * 是否恢复了数据
     */
    @Volatile
    var dataRestored = false
    @Volatile
    var paused = false

    var originalDiary: Diary? = null
    var template: TemplateInfo? = null
    @Volatile
    var currentDiary: Diary? = null
    @Volatile
    var currentTemplate: TemplateInfo? = null
    @Volatile
    var loading = false
    @Volatile
    var titleLocked = false
    @Volatile
    var draftText: String? = null
    var draftUuid: String = ""
    // 草稿自动保存开关，关闭时跳过 SaveTaskQueueManager 的自动草稿保存。默认 true。
    @Volatile var autoSaveEnabled: Boolean = true

    /**
     *  保存草稿
     */
    fun saveDraft(forceInsert: Boolean) {
        // These checks together block every save while titleLocked is true: draftText is then
        // either empty (isNewDiary) or non-empty (isSaveEnabled).
        if (paused || isSaveEnabled() || isNewDiary() || !autoSaveEnabled) {
            Log.i(
                "SaveTaskQueueManager",
                Thread.currentThread().name + ":本次保存草稿被阻止了"
            )
            return
        }
        val isRestoringDataComplete = dataRestored
        // A lastChangeTime of 0 means no edit has been recorded yet.
        if (!isRestoringDataComplete || 0L == lastChangeTime) {
            Log.i(
                "SaveTaskQueueManager",
                Thread.currentThread().name + ":数据还没有恢复完成，本次不保存草稿"
            )
            return
        }
        // abs keeps the gap positive if the clock moved backwards. Example: last change at 10000
        // ms and now 12500 ms gives 2500, so the save is skipped; it goes through from 13000 ms
        // on.
        val diff = Math.abs(System.currentTimeMillis() - lastChangeTime)
        if (diff < 3000) {
            val msg = "说明差异太小了，数据可能还没初始化完毕，这时候不要盲目存草稿 $diff"
            Log.i(
                "SaveTaskQueueManager",
                Thread.currentThread().name + ":" + msg
            )
            return
        }
        // Forces an insert when the diary has no id yet.
        SaveTaskQueueManager.sendNewTask(ConfiguredSaveDiaryRunnable(this), forceInsert || currentDiary?.id == null)
    }

    /**
     *  解析草稿uuid，一个草稿只分配一个uuid
     */
    fun resolveDraftUuid(): String {
        // Returns the cached uuid first, so one draft keeps one uuid even if the template or diary
        // uuid changes later.
        if (draftUuid.isNotEmpty()) {
            return draftUuid
        }
        // 这边要区分是新建还是编辑
        if (isNewDiary() || isSaveEnabled()) {
            val template = currentTemplate
            if (template != null) {
                val uuid = template.uuid
                if (uuid?.isNotEmpty() == true) {
                    draftUuid = uuid
                    viewModel.setUuid(uuid)
                    return draftUuid
                }
            }
        } else {
            val diary = currentDiary
            if (diary != null) {
                val uuid = diary.uuid
                if (uuid?.isNotEmpty() == true) {
                    draftUuid = uuid
                    viewModel.setUuid(uuid)
                    return draftUuid
                }
            }
        }

        //没有找到就新建一个uuid
        draftUuid = viewModel.getOrCreateUuid(null)
        return draftUuid
    }

    /**
     * 从编辑器构建 [Diary] 对象
     */
    fun buildDiary(editor: RichTextEditorView): Diary? {
        try {
            val html2 = editor.getHtml2()
            Log.i(logTag(this), Thread.currentThread().name + ":" + "getOrNewDiary htmlContent = " + html2)
            val first = editor.buildEditData()
            val allPicAndVideoNameLis = editor.allPicAndVideoNameLis
            val newDiary: Diary
            val mEtTitleCenter = editor.titleView
            val diaryTitle = mEtTitleCenter?.titleText ?: ""
            // 去除首尾换行符，并合并连续换行为单个换行
            val rawBody = editor.bodyStr
            // Advances start past leading \n and \r, then trims from the end once a real character
            // is found. Example: "\n\nab\r\n" becomes "ab". An empty or all-newline body ends with
            // end < start and yields "".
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
            // Collapses runs of two or more \n into one, e.g. "a\n\n\nb" becomes "a\nb". A run
            // broken by \r, such as "\r\n\r\n", is left as is.
            val diaryBody = rawBody.subSequence(start, end + 1).toString().replace("\\n{2,}".toRegex(), "\n")
            // 编辑模式时，直接copy但更新必要字段
            val orgDiary = this.currentDiary
            // Edit mode copies the current diary, so fields not listed here, such as id, uuid and
            // updateTime, carry over. New drafts set updateTime to creatTime.
            if (orgDiary != null) {
                val lastEditTime = System.currentTimeMillis()
                val creatTime = viewModel.ensureTimestamp()
                val fontSize = this.editor.textEditorStateModel.textSize
                val fontFamily = this.editor.textEditorStateModel.fontFamily
                val backgroundImg = "color_0"
                val textAlignment = this.editor.textEditorStateModel.alignment
                val letterSpacing = this.editor.textEditorStateModel.letterSpace
                val lineSpacing = this.editor.textEditorStateModel.lineSpace
                val trackerSnapshot = viewModel.saveTracker
                val labId = trackerSnapshot.lab
                val weatherId = trackerSnapshot.weather
                val moodStr = joinMoodTags(trackerSnapshot.mood)
                val notebookId = trackerSnapshot.notebook
                val imgPicAndVideo = viewModel.joinPicNames(allPicAndVideoNameLis)
                //权限
                val keyStatus = first.first.toInt()
                val contentObserverBg = viewModel.contentObserverBackground.value
                // An explicit content background wins. Otherwise dark mode picks the colour, and
                // any failure reading the theme counts as light. A missing or failing setting
                // falls back to "color_black_blue_more" or "color_0".
                val background = if (null != contentObserverBg) {
                    contentObserverBg!!.key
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
                    text = diaryBody,
                    textPart = "",
                    html = html2,
                    lastEditTime = lastEditTime,
                    creatTime = creatTime,
                    textAlignment = textAlignment,
                    textFontFamily = fontFamily,
                    letterSpacing = letterSpacing,
                    lineSpacing = lineSpacing,
                    textSize = fontSize,
                    labId = labId,
                    weatherId = weatherId,
                    moodId = moodStr,
                    notebookId = notebookId,
                    imgPicAndVideo = imgPicAndVideo,
                    background = background,
                    keyStatus = keyStatus,
                    status = 1,
                )
            } else {
                // This may call viewModel.setUuid or create a uuid as a side effect.
                val draftUuid = this.resolveDraftUuid()
                val creatTime = viewModel.ensureTimestamp()
                val lastEditTime = System.currentTimeMillis()
                val fontSize = this.editor.textEditorStateModel.textSize
                val fontFamily = this.editor.textEditorStateModel.fontFamily
                val backgroundImg = "color_0"
                val textAlignment = this.editor.textEditorStateModel.alignment
                val letterSpacing = this.editor.textEditorStateModel.letterSpace
                val lineSpacing = this.editor.textEditorStateModel.lineSpace
                val labId = viewModel.saveTracker.lab
                val weatherId = viewModel.saveTracker.weather
                val moodStr = joinMoodTags(viewModel.saveTracker.mood)
                val notebookId = viewModel.saveTracker.notebook
                val imgPicAndVideo = viewModel.joinPicNames(allPicAndVideoNameLis)
                val contentObserverBg = viewModel.contentObserverBackground.value
                val background = if (null != contentObserverBg) {
                    contentObserverBg!!.key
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
                    text = diaryBody,
                    textPart = "",
                    html = html2,
                    lastEditTime = lastEditTime,
                    creatTime = creatTime,
                    updateTime = creatTime,
                    textAlignment = textAlignment,
                    textFontFamily = fontFamily,
                    letterSpacing = letterSpacing,
                    lineSpacing = lineSpacing,
                    textSize = fontSize,
                    labId = labId,
                    weatherId = weatherId,
                    moodId = moodStr,
                    notebookId = notebookId,
                    imgPicAndVideo = imgPicAndVideo,
                    background = background,
                    keyStatus = keyStatus,
                    status = 1
                )
            }

            Log.i("SaveTaskQueueManager", Thread.currentThread().name + ":" + "getOrNewDiary newDiary:" + newDiary)
            return newDiary
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * When titleLocked is false, this is read-only when draftText is non-empty.
     */
    override fun isReadOnly(): Boolean = !titleLocked && !draftText.isNullOrEmpty()

    override fun isNewDiary(): Boolean = titleLocked && draftText.isNullOrEmpty()

    /**
     * Returns false with no original diary, while loading, or when the original already holds
     * draftContent. Otherwise it compares against the pending draft cached for this uuid, falling
     * back to the original.
     */
    fun isSameAsDraft(editDiary: Diary): Boolean {
        val orgDiary = originalDiary
        if(orgDiary == null) return false
        if (loading || orgDiary.draftContent.isNotEmpty()) return false
        val pending = viewModel.pendingDraft
        val savedDraftBean = if (pending != null && pending.first == orgDiary.uuid) {
            // A pending pair with a null bean counts as the unchanged original.
            pending.second ?: DraftBean.fromDiary(orgDiary)
        } else {
            DraftBean.fromDiary(orgDiary)
        }
        return savedDraftBean == DraftBean.fromDiary(editDiary)
    }

    override fun isSaveEnabled(): Boolean = titleLocked && !draftText.isNullOrEmpty()

    companion object {
        /**
         * 原始日记尚无待保存草稿时，构建当前编辑内容并缓存到 ViewModel
         */
        @JvmStatic
        fun cacheDraftDiary(presenter: DiaryDraftSaver) {
            val originalDiary = presenter.originalDiary
            // Caches at most once per original uuid. A pending pair already keyed by this uuid is
            // kept, and a null build leaves it untouched.
            if (originalDiary != null && presenter.autoSaveEnabled && !presenter.loading && originalDiary.draftContent.length <= 0) {
                val getPending = presenter.viewModel.pendingDraft
                if (getPending?.first != originalDiary.uuid) {
                    val buildDiary = presenter.buildDiary(presenter.editor as RichTextEditorView)
                    if (buildDiary != null) {
                        presenter.viewModel.pendingDraft = Pair(
                            originalDiary.uuid,
                            DraftBean.fromDiary(buildDiary)
                        )
                    }
                }
            }
        }

        @JvmStatic
        fun checkTextLimit(presenter: DiaryDraftSaver, editDiary: Diary): Boolean {
            // Returns true when the text count is over 100000, after showing a warning.
            if (editDiary.getTextNum() > 100000) {
                ToastHelper.showWarn(
                    androidx.work.impl.model.f.k(2131952230), true
                )
                return true
            }
            return false
        }

        @JvmStatic
        fun joinMoodTags(moodStr: String): String {
            // An empty string skips parsing. Mood ids are joined with "_".
            return if (moodStr.isEmpty()) "" else moodStr.parseTagIds(true, TagType.MOOD).joinToString("_")
        }

        /**
         * 恢复数据后填充编辑器文本
         */
        @JvmStatic
        fun fillEditorText(presenter: DiaryDraftSaver, paragraphs: ArrayList<String>) {
            val richEditor = presenter.editor as RichTextEditorView
            val firstEditText = richEditor.getOrCreateLastEditText()
            // An empty list leaves the text untouched, but the title refresh and parse-finished
            // steps still run. Example: ["a","b"] gives "a:\n\n\n\nb:\n\n\n\n".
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
            richEditor.refreshTitleStyle()
            presenter.setupTitleVisibility()
            richEditor.onParseFinished()
        }

        /**
         * 删除附件文件；Live 附件目录在加锁校验后递归删除，视频同时删除其关联文件
         */
        @JvmStatic
        fun deleteAttachment(file: File) {
            if (LiveAttachments.liveDirPattern.matches(file.name)) {
                synchronized(LiveAttachments.instance) {
                    // Rechecks the name while holding the same lock that saveLiveAttachment uses.
                    require(LiveAttachments.liveDirPattern.matches(file.name))
                    val canonicalFile = file.canonicalFile
                    val parentFile = requireNotNull(file.absoluteFile.parentFile)
                    // A canonical path that differs from parent plus name means this entry
                    // resolves elsewhere, so it is refused rather than followed.
                    if (canonicalFile != File(parentFile.canonicalFile, file.name)) {
                        throw IOException("Symbolic live attachment")
                    }
                    // A directory that is already missing passes. A failed recursive delete
                    // throws.
                    if (file.exists() && !file.deleteRecursively()) {
                        throw IOException("Cannot delete live attachment")
                    }
                }
                return
            }
            // Video files also remove their related file. Return values of delete are ignored.
            if (file.name.startsWith("Video")) {
                findVideoRelatedFile(file.absolutePath)?.delete()
            }
            file.delete()
        }

    }
}
