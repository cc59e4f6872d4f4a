/*
 * An abstract diary editor presenter that holds the activity, rich text editor, view model and
 * coroutine scope, along with a file list and a pending list. Subclasses supply the three state
 * checks, which saveDiary combines to decide whether the editor is in view mode. addFile records
 * files, replacing any file inside a Live folder with the folder itself. saveDiary converts the
 * diary content into the editor and then refreshes the title style and title visibility. The
 * no-argument constructor leaves every field null, so these methods need the four-argument
 * constructor.
 */
package app.common.util

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.ad.DiaryEditorViewModel
import kotlinx.coroutines.CoroutineScope
import app.diary.util.DiaryHelper
import app.settings.AppSettingsUtils
import app.util.Helpers
import app.util5.AppUtils
import com.blankj.utilcode.util.ThreadUtils
import com.lp.diary.time.lock.data.draft.Drafter
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import java.io.File
import java.text.DecimalFormat

abstract class DataPresenter {

    val drafter: Drafter?
    val utilConfig: Any?
    val activity: Any?
    val fileList: ArrayList<File>?
    val pendingList: ArrayList<Any?>?
    val scope: Any?
    val editor: Any?
    val viewModel: Any?

    constructor() {
        // With all fields null, addFile fails on its `!!` and the editor casts fail.
        pendingList = null
        fileList = null
        editor = null
        scope = null
        activity = null
        viewModel = null
        drafter = null
        utilConfig = null
    }

    constructor(
        activity: AppCompatActivity, hteContent: RichTextEditorView,
        viewModel: DiaryEditorViewModel, scope: CoroutineScope,
    ) {
        this.editor = hteContent
        this.scope = scope
        this.activity = activity
        this.viewModel = viewModel
        pendingList = ArrayList()
        fileList = ArrayList()
        drafter = Drafter()
        // utilConfig holds the main-thread handler from ThreadUtils.
        utilConfig = ThreadUtils.getMainHandler()
    }

    abstract fun isNewDiary(): Boolean

    abstract fun isSaveEnabled(): Boolean

    abstract fun isReadOnly(): Boolean

    open fun addFile(file: File) {
        var isLiveDir: File? = null

        val name = file.name
        // Matches whole names of "Live_" followed by 0 or a number without leading zeros:
        // "Live_12" matches, "Live_012" does not.
        if (Regex("""Live_(0|[1-9][0-9]*)""").matches(name)) {
            isLiveDir = file
        } else {
            val parentFile = file.parentFile
            // A file whose parent is a Live folder is recorded as that folder instead.
            if (parentFile != null && DiaryHelper.isLiveFolderName(parentFile.name)) {
                isLiveDir = file.parentFile
            }

        }


        // The list keeps duplicates, so several files from the same Live folder each add that
        // folder again.
        fileList!!.add(isLiveDir ?: file)


    }

    open fun setupTitleVisibility() {
        val editor = this.editor as RichTextEditorView
        editor.apply {

            try {
                titleView?.apply {
                    // 优先检查标题内容，有内容就显示
                    val titleText = this.titleText
                    val hasTitleContent = titleText != null && !titleText.isBlank()
                    val isEditMode = titleEditText.isEnabled
                    val showTitleInput = AppSettingsUtils.showtitle_input
                    // In edit mode the title shows when the setting is on or a title exists, and
                    // otherwise it shows only when a title exists.
                    val shouldShow = if (isEditMode) showTitleInput || hasTitleContent else hasTitleContent

                    Log.i(
                        "DataPresenter", Thread.currentThread().name + ":" + (("setupTitleVisibility: " +
                                "isEditMode=$isEditMode, hasTitleContent=$hasTitleContent, " +
                                "showTitleInput=$showTitleInput, shouldShow=$shouldShow")
                                )
                    )

                    editor.setTitleVisibility(shouldShow)

                    // 如果是编辑模式且没有标题内容，请求焦点
                    if (shouldShow && isEditMode && !hasTitleContent) {
                        // Focus goes to the title only when an empty title is being shown for
                        // editing.
                        titleEditText.requestFocus()
                    }

                }
            } catch (e: Exception) {
                // On any exception the title's visibility is left as it was, and only a log line
                // is written.
                Log.e(
                    "DataPresenter",
                    Thread.currentThread().name + ":" +
                            ("setupTitleVisibility failed: " + e.message +
                                    " localizedMessage:" + e.localizedMessage)
                )
            }
        }
    }



    open fun saveDiary(curEditDiary: Diary, richContent: String) {

        // View mode means the diary is neither read-only, nor save-enabled, nor new.
        val isViewMode = !isReadOnly() && !isSaveEnabled() && !isNewDiary()
        val isDark = AppUtils.scaleModeFit == 0

        DiaryHelper.convertDetailContent(
            curEditDiary, richContent,
            viewModel as DiaryEditorViewModel,
            editor as RichTextEditorView, isViewMode, isDark
        )
        val editor = editor as RichTextEditorView

        // Makes sure a last edit text exists before the title refresh and the parse-finished step
        // run.
        editor.getOrCreateLastEditText()

        editor.apply {
            refreshTitleStyle()
            // The qualified `this` calls the presenter's setupTitleVisibility from inside the
            // editor's apply block.
            this@DataPresenter.setupTitleVisibility()
            onParseFinished()
        }
    }


}
