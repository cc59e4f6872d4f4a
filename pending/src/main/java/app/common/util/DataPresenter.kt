package app.common.util

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.ad.DiaryEditorViewModel
import kotlinx.coroutines.CoroutineScope
import app.diary.util.DiaryHelper
import app.settings.AppSettingsUtils
import app.util.Helpers
import app.util5.AppUtils
import com.alibaba.fastjson.serializer.SerializerFeature
import com.blankj.utilcode.util.ThreadUtils
import com.lp.diary.time.lock.data.draft.Drafter
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import java.io.File
import java.text.DecimalFormat

/**
 * Holds the editor, view model, scope and activity for one diary screen. The no-arg constructor
 * leaves every field null, so addFile, setupTitleVisibility and saveDiary throw on such an
 * instance.
 */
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
        // Null fields make each entry check below skip its own list and pass.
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
        // Both lists start empty, so addFile can add to fileList straight away.
        pendingList = ArrayList()
        fileList = ArrayList()
        drafter = Drafter()
        utilConfig = ThreadUtils.getMainHandler()
    }

    // Each check fails as soon as either list holds an entry
    open fun checkEditorEntries(serializer: SerializationContext) {
        // A null list counts as empty and passes the check.
        val serializerList = serializer.editor as ArrayList<*>?
        if (serializerList != null) {
            val iterator = serializerList.iterator()
            if (iterator.hasNext()) {
                throw Helpers.unexpectedElement(iterator)
            }
        }
        val ownList = this.editor as ArrayList<*>?
        if (ownList != null) {
            val iterator = ownList.iterator()
            if (iterator.hasNext()) {
                throw Helpers.unexpectedElement(iterator)
            }
        }
    }

    open fun checkViewModelEntries(serializer: SerializationContext) {
        val serializerList = serializer.viewModel as ArrayList<*>?
        if (serializerList != null) {
            val iterator = serializerList.iterator()
            if (iterator.hasNext()) {
                throw Helpers.unexpectedElement(iterator)
            }
        }
        val ownList = this.viewModel as ArrayList<*>?
        if (ownList != null) {
            val iterator = ownList.iterator()
            if (iterator.hasNext()) {
                throw Helpers.unexpectedElement(iterator)
            }
        }
    }

    abstract fun isNewDiary(): Boolean

    abstract fun isSaveEnabled(): Boolean

    abstract fun isReadOnly(): Boolean

    open fun checkActivityEntries(serializer: SerializationContext, key: String?) {
        val serializerList = serializer.activity as ArrayList<*>?
        if (serializerList != null) {
            val iterator = serializerList.iterator()
            if (iterator.hasNext()) {
                throw Helpers.unexpectedElement(iterator)
            }
        }
        val ownList = this.activity as ArrayList<*>?
        if (ownList != null) {
            val iterator = ownList.iterator()
            if (iterator.hasNext()) {
                throw Helpers.unexpectedElement(iterator)
            }
        }
    }

    open fun processValue(
        serializer: SerializationContext, fieldWriter: FieldWriter?, value: Any?, features: Int,
    ): Any? {
        var result = value
        if (value != null) {
            val writerFeatures = serializer.writer.features
            val feature = SerializerFeature.WriteNonStringValueAsString
            // The feature can come from the writer's and call's flags, or from the field's own
            // mask. Either one is enough.
            if ((SerializerFeature.isEnabled(writerFeatures, features, feature)
                        || fieldWriter != null
                        && ((fieldWriter.fieldInfo as com.alibaba.fastjson.util.g).i and feature.mask) != 0)
                && (value is Number || value is Boolean)
            ) {
                // Numbers and booleans are written as strings, numbers optionally with the field's format
                val format = if (value is Number && fieldWriter != null) fieldWriter.format as String? else null
                // With format "0.00", 3.14159 is written as "3.14". Without a format, true becomes
                // "true" and 7 becomes "7".
                result = if (format != null) DecimalFormat(format).format(value) else value.toString()
            } else if (fieldWriter != null && (fieldWriter.fieldInfo as com.alibaba.fastjson.util.g).o) {
                // This branch only runs when the string feature did not apply, and the value must
                // be a String.
                result = com.alibaba.fastjson.a_2.parse(value as String)
            }
        }
        // These checks run even when the value is null. The converted result is returned only if
        // every list is empty.
        val serializerScopeList = serializer.scope as ArrayList<*>?
        if (serializerScopeList != null) {
            val iterator = serializerScopeList.iterator()
            if (iterator.hasNext()) {
                throw Helpers.unexpectedElement(iterator)
            }
        }
        val ownScopeList = this.scope as ArrayList<*>?
        if (ownScopeList != null) {
            val iterator = ownScopeList.iterator()
            if (iterator.hasNext()) {
                throw Helpers.unexpectedElement(iterator)
            }
        }
        val serializerConfigList = serializer.utilConfig as ArrayList<*>?
        if (serializerConfigList != null) {
            val iterator = serializerConfigList.iterator()
            if (iterator.hasNext()) {
                throw Helpers.unexpectedElement(iterator)
            }
        }
        val ownConfigList = this.utilConfig as ArrayList<*>?
        if (ownConfigList != null) {
            val iterator = ownConfigList.iterator()
            if (iterator.hasNext()) {
                throw Helpers.unexpectedElement(iterator)
            }
        }
        return result
    }

    open fun addFile(file: File) {
        var isLiveDir: File? = null

        val name = file.name
        // The whole name must match, so "Live_0" and "Live_12" match, but "Live_01" and "Live_3a"
        // do not.
        if (Regex("""Live_(0|[1-9][0-9]*)""").matches(name)) {
            isLiveDir = file
        } else {
            val parentFile = file.parentFile
            // A file inside a live folder is replaced by that folder, so the folder is stored
            // instead of its members.
            if (parentFile != null && DiaryHelper.isLiveFolderName(parentFile.name)) {
                isLiveDir = file.parentFile
            }

        }


        // Duplicates are not filtered: two files from one live folder add that folder twice.
        fileList!!.add(isLiveDir ?: file)


    }

    open fun setupTitleVisibility() {
        val editor = this.editor as RichTextEditorView
        editor.apply {

            // Any exception is logged and not rethrown, so a failed title update never aborts
            // saveDiary.
            try {
                titleView?.apply {
                    // 优先检查标题内容，有内容就显示
                    val titleText = getTitleText()
                    val hasTitleContent = titleText != null && !titleText.isBlank()
                    val isEditMode = titleEditText.isEnabled
                    val showTitleInput = AppSettingsUtils.showBorder
                    // In edit mode the title shows when the border setting is on or the title has
                    // text. Otherwise it shows only with text.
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
                        titleEditText.requestFocus()
                    }

                }
            } catch (e: Exception) {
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

        // View mode holds only when the diary is not read-only, not save-enabled and not new.
        val isViewMode = !isReadOnly() && !isSaveEnabled() && !isNewDiary()
        // Only a scaleModeFit of exactly 0 sets this flag.
        val isDark = AppUtils.scaleModeFit == 0

        DiaryHelper.convertDetailContent(
            curEditDiary, richContent,
            viewModel as DiaryEditorViewModel,
            editor as RichTextEditorView, isViewMode, isDark
        )
        val editor = editor as RichTextEditorView

        // The content is converted first, then the title style and visibility are refreshed, and
        // onParseFinished runs last.
        editor.getOrCreateLastEditText()

        editor.apply {
            refreshTitleStyle()
            // Inside editor.apply the receiver is the editor. The qualifier makes this call the
            // presenter's method, not one on the editor.
            this@DataPresenter.setupTitleVisibility()
            onParseFinished()
        }
    }


}
