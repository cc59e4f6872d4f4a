/*
 * Collects the helpers behind diary backup and export, plus the wiring between editor views and
 * their DiaryEditorViewModel. copyBackupFiles sorts a diary's media folder by name prefix into a
 * destination folder, moving some entries and copying others, with uniqueFile and
 * uniqueFileWithExtension picking names that do not collide. The three PDF export functions all
 * end in one MiscUtils.exportDiariesToPdf call; the two outer ones only adapt their callbacks to
 * the inner exportToFolder. listCloudDirectory lists a picked folder either from the file system
 * or through DocumentsContract. filterDiaries queries, time-filters and sorts diaries, while the
 * bind functions attach LiveData observers with the activity as lifecycle owner. The uploadPaused
 * flag is the only mutable state the object holds.
 */
package app.diary.sync

import android.app.Application
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteBlobTooBigException
import android.graphics.BitmapFactory
import android.provider.DocumentsContract
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.lp.diary.time.lock.feature.panel.background.BackgroundItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ad.DiaryEditorViewModel
import app.settings.AppSettingsUtils
import com.lp.diary.time.lock.feature.editor.view.HeadLayoutView
import androidx.documentfile.provider.DocumentFile
import app.bridge2.DiaryDaoImpl
import app.bridge2.DiaryQueryBuilder
import app.bridge2.DiaryRepository
import app.callbacks.ActionDispatcher
import app.callbacks.ObserverAdapter
import app.util5.AppUtils.Companion as ClickUtils
import app.common.AppUtils
import app.common2.DateTimeHelper
import app.databinding.EditorBinding
import androidx.room.util.query
import app.dialog2.SingletonFactory
import app.measurement.TagController
import app.progress.ProgressSteps
import app.progress2.ProgressListener
import diary.search.DiarySearchFilterParam
import androidx.room.RoomSQLiteQuery
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.application.LockTimeApplication
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util6.ErrorReporter
import app.util6.MiscUtils
import com.lihang.ShadowLayout
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.backup.BackupSettings
import com.lp.diary.time.lock.feature.editor.style.DiaryPageStyleSettings
import com.lp.diary.time.lock.feature.editor.view.HeadLayoutUpdateAction
import com.lp.diary.time.lock.feature.editor.view.HeadLayoutUpdateListener
import com.lp.diary.time.lock.feature.editor.view.MetaLayoutView
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import com.lp.diary.time.lock.feature.panel.background.BgView
import com.lp.diary.time.lock.feature.toolbar.InputToolBar
import layout.PreferenceFactory
import mood.loader.MoodLoaderManager
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.CancellationException

object DiaryBackupHelper {

    /** 为 true 时跳过进度上报 */
    @Volatile var uploadPaused: Boolean = false

    /**
     * 未暂停时把当前进度上报给监听器
     * @param steps 进度步骤容器
     * @param progressListener 进度上报监听器
     */
    fun reportUpload(steps: ProgressSteps, progressListener: ProgressListener) {
        // Returning early drops the update rather than queuing it, so the next call after the flag
        // is cleared reports the progress current at that moment. @Volatile lets a write from one
        // thread be seen by reads on another.
        if (uploadPaused) return
        progressListener.onProgress(steps.weightedProgress())
    }

    /**
     * 复制备份文件从源目录到目标目录
     * @param sourceDir 源目录
     * @param destDir 目标目录
     * @param prefix 文件名前缀
     */
    fun copyBackupFiles(sourceDir: File, destDir: File, prefix: String) {
        // A missing source folder is not an error; nothing is copied and no destination folder is
        // created.
        if (!sourceDir.exists()) {
            return
        }
        if (!destDir.exists()) {
            destDir.mkdirs()
        }

        // listFiles returns null when the path is not a readable directory, and then the call ends
        // quietly.
        val files = sourceDir.listFiles() ?: return
        for (file in files) {
            // Only names like Live_0 or Live_12 match; Live_012 and Live_ do not. Matching folders
            // are moved with renameTo instead of copied, so they leave the source, and the boolean
            // result of renameTo is ignored.
            if (file.isDirectory && file.name.matches("Live_(0|[1-9][0-9]*)".toRegex())) {
                file.renameTo(uniqueFile(destDir, prefix + file.name))
            } else if (file.name.startsWith("Pic")) {
                // With no extension the image type is read from the file header, because the copy
                // needs a real extension.
                if (file.extension == "") {
                    // 无扩展名，尝试检测实际格式
                    var isJpeg = false
                    try {
                        // inJustDecodeBounds makes decodeFile read only the header and fill
                        // outMimeType without building a bitmap. If the data cannot be read,
                        // outMimeType stays null and the file is treated as PNG.
                        val options = BitmapFactory.Options()
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(file.absolutePath, options)
                        // Anything that is not JPEG, including an unreadable file, falls through
                        // to the png branch below.
                        isJpeg = (options.outMimeType == "image/jpeg")
                    } catch (e: Exception) {
                        // 检测失败，按非 JPEG 处理
                    }

                    // A JPEG named Pic5 becomes prefix + "Pic5.jpg", or prefix + "Pic5-1.jpg" if
                    // that name is taken.
                    if (isJpeg) {
                        file.copyTo(
                            uniqueFileWithExtension(destDir, prefix + file.nameWithoutExtension, "jpg"))
                    } else {
                        file.copyTo(
                            uniqueFileWithExtension(destDir, prefix + file.nameWithoutExtension, "png"))
                    }
                } else {
                    // Files that already have an extension keep it; only the base name gets the
                    // prefix, through PreferenceFactory.concat.
                    file.copyTo(
                        uniqueFileWithExtension(destDir, PreferenceFactory.concat(prefix, file.nameWithoutExtension), file.extension))
                }
            } else if (file.name.startsWith("Video") && !file.nameWithoutExtension.endsWith("_shot")) {
                // Video files whose base name ends in _shot are skipped, so only the other video
                // files are copied.
                file.copyTo(
                    uniqueFileWithExtension(destDir, PreferenceFactory.concat(prefix, file.nameWithoutExtension), file.extension))
            } else if (file.name.startsWith("Audio")) {
                // Files whose names start with none of Live_, Pic, Video or Audio are left out of
                // the copy.
                file.copyTo(
                    uniqueFileWithExtension(destDir, PreferenceFactory.concat(prefix, file.nameWithoutExtension), file.extension))
            }
        }
    }

    /**
     * 把日记导出到指定目录
     * @param context 上下文
     * @param diaryList 要导出的日记列表
     * @param folder 输出目录
     * @param pageName 页面名称
     * @param isCancelled 取消检查回调
     * @param dispatcher 可选的分发器
     * @return 成功时返回输出目录，取消或失败返回null
     */
    fun exportToFolder(
        context: Context,
        diaryList: List<Diary>,
        folder: File,
        includeCover: Boolean,
        includeIndex: Boolean,
        addPageNumber: Boolean,
        logScale: Boolean,
        callback: (Int, Float) -> Unit,
        action: Function1<Any?, Any?>,
        pageName: String = BackupSettings.pdfPageSize,
        fontSize: Float = BackupSettings.pdfContentScale,
        isCancelled: Function0<Any?> = SingletonFactory(18),
        dispatcher: ActionDispatcher? = null
    ): File? {
        // Every option is passed straight through; progress, output files and cancellation come
        // back only through callback, action and isCancelled.
        try {
            MiscUtils.exportDiariesToPdf(
                fontSize, dispatcher, context, isCancelled, action, callback, folder, pageName, diaryList, includeCover, includeIndex, addPageNumber, logScale
            )
            return folder
        } catch (e: CancellationException) {
            // 已取消，不需要上报
        } catch (e: Exception) {
            // Any other failure is reported and then falls through to the null return, the same
            // result a cancellation gives.
            ErrorReporter.getInstance().uploadError(e)
        }
        // Reached only after an exception, so callers cannot tell a cancellation from a failure by
        // the return value.
        return null
    }

    /**
     * The PDF export of diaries with the export dialog's options (PdfExporter): one PDF per diary
     * when [separateFiles], day folders when [splitDayFolder], the media copied beside each PDF
     * when [attachments], print layout when [timestamp]. [onFileCreated] gets each PDF written,
     * [onProgress] the number of diaries done, and [checkCancelled] throws to stop. [onThumbnail]
     * is not called: the caller renders a thumbnail from the first PDF. Returns [folder], or null
     * when the export failed or was cancelled.
     */
    fun exportToFolder(
        context: Context,
        folder: File,
        diaries: List<Diary>,
        separateFiles: Boolean,
        splitDayFolder: Boolean,
        attachments: Boolean,
        timestamp: Boolean,
        paper: String,
        scale: Float,
        onThumbnail: (File) -> Unit,
        onFileCreated: (File) -> Unit,
        onProgress: (Int) -> Unit,
        checkCancelled: () -> Unit,
    ): File? = exportToFolder(
        context, diaries, folder, separateFiles, splitDayFolder, attachments, timestamp,
        { index: Int, fraction: Float -> if (fraction >= 1f) onProgress(index + 1) },
        { files: Any? -> (files as List<*>).forEach { onFileCreated(it as File) } },
        paper, scale, { checkCancelled(); false }, null
    )

    /**
     * The same export for the PDF preview (PDFPreviewActivity): [insertMetadataCall] gets
     * (diary index, fraction done), [preparedExportFileCall] the list of PDFs each time some are
     * written, and [cloudSwitchTask] answers true once the export is to stop.
     */
    fun exportDiaries(
        context: Context,
        diaries: List<Diary>,
        exportDir: File,
        isIncludeDiaryContentFiles: Boolean,
        isExportCompleteDatabase: Boolean,
        isAfterEncrypted: Boolean,
        isSupportTimestampAuth: Boolean,
        insertMetadataCall: (Any?, Any?) -> Any?,
        preparedExportFileCall: (Any?) -> Any?,
        paper: String,
        scale: Float,
        cloudSwitchTask: () -> Any?,
    ): File? = exportToFolder(
        context, diaries, exportDir, isIncludeDiaryContentFiles, isExportCompleteDatabase, isAfterEncrypted,
        isSupportTimestampAuth, { index: Int, fraction: Float -> insertMetadataCall(index, fraction); Unit },
        preparedExportFileCall, paper, scale, cloudSwitchTask, null
    )

    /**
     * 生成日记编辑视图
     * @param context 上下文
     * @return 创建的日记编辑视图
     */
    fun createDiaryEditView(helper: DiaryBackupHelper, context: Context): View {
        // Inflating with a null root leaves the view detached, so it must be measured and laid out
        // by hand before it has a size.
        val view = LayoutInflater.from(context).inflate(R.layout.summary_content, null)
        // The width is pinned to the screen width, and UNSPECIFIED height lets the content decide
        // how tall the view gets.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(context.resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val width = view.measuredWidth
        val height = view.measuredHeight
        // Without this layout pass, width and height stay 0 and the logged size would be 0x0.
        view.layout(0, 0, width, height)
        val log = "generateDiaryEditView width:${view.width} height:${view.height}"
        com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", log, "BaseRichItem")
        return view
    }

    /**
     * 生成唯一文件名，自动去重
     * @param directory 目标目录
     * @param baseName 基础文件名
     * @return 唯一的新文件
     */
    fun uniqueFile(directory: File, baseName: String): File {
        // The first candidate is the plain base name; a numbered name is only tried once that one
        // exists.
        var file = File(directory, baseName)
        var finalFile = file
        var index = 1
        // Tries index 1, 2, 3 and so on until a name is free. Nothing is created here, so two
        // calls made before either file is written can return the same File.
        while (finalFile.exists()) {
            val indexedName = com.tencent.mm.opensdk.modelbiz.a_2.i(index, baseName, "-")
            file = File(directory, indexedName)
            finalFile = file
            index++
        }
        return finalFile
    }

    /**
     * 生成带扩展名的唯一文件名，自动去重
     * @param directory 目标目录
     * @param baseName 基础文件名
     * @param extension 文件扩展名
     * @return 唯一的新文件
     */
    fun uniqueFileWithExtension(directory: File, baseName: String, extension: String): File {
        // For Pic1 and jpg, the first try is Pic1.jpg. If that exists, Pic1-1.jpg is tried, then
        // Pic1-2.jpg, keeping the extension last.
        var file = File(directory, baseName + "." + extension)
        var index = 1
        // Only existence is checked, so the returned file is free at the time of the check, not
        // reserved.
        while (file.exists()) {
            file = File(directory, baseName + "-" + index + "." + extension)
            index++
        }
        return file
    }

    fun listCloudDirectory(context: Context, directory: DocumentFile, isCancelled: Function0<Any?>): ArrayList<FileEntry> {
        if (directory.uri.scheme == "file") {
            val children = File(directory.uri.path ?: throw IllegalArgumentException("Required value was null.")).listFiles()
                ?: throw IOException("Cannot list selected cloud directory")
            return ArrayList<FileEntry>(children.size).apply {
                for (child in children) {
                    // The return value of isCancelled is ignored here, so it can stop the listing
                    // only by throwing.
                    isCancelled.invoke()
                    add(
                        FileEntry(
                            document = DocumentFile.fromFile(child),
                            name = child.name,
                            isDirectory = child.isDirectory,
                            modifiedTime = child.lastModified(),
                            sizeBytes = child.length()
                        )
                    )
                }
            }
        }

        // Only these five columns are requested; the reads below look them up by name through
        // projection[i].
        val projection = arrayOf(
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
            DocumentsContract.Document.COLUMN_SIZE
        )
        // The child-documents URI needs the tree's own document id, which getDocumentId takes from
        // the tree URI.
        val childUri = DocumentsContract.buildChildDocumentsUriUsingTree(
            directory.uri,
            DocumentsContract.getDocumentId(directory.uri)
        )
        isCancelled.invoke()
        // A null cursor means the provider could not be queried, and this is raised as an
        // IOException.
        val cursor = context.contentResolver.query(childUri, projection, null, null, null)
            ?: throw IOException("Cannot read selected cloud directory")
        // use closes the cursor even when a check below throws.
        return cursor.use { result ->
            val entries = ArrayList<FileEntry>()
            while (result.moveToNext()) {
                isCancelled.invoke()
                val documentId = result.getString(result.getColumnIndexOrThrow(projection[0]))
                val displayName = result.getString(result.getColumnIndexOrThrow(projection[1]))
                val mimeType = result.getString(result.getColumnIndexOrThrow(projection[2]))
                // A row with no id, no name or no MIME type aborts the whole listing with an
                // IOException; it is not skipped.
                if (
                    documentId.isNullOrBlank() ||
                    displayName.isNullOrEmpty() ||
                    mimeType.isNullOrBlank()
                ) {
                    throw IOException("Incomplete cloud directory entry")
                }
                // Each child URI is built under the same tree, so later access keeps the
                // permission granted for that tree.
                val documentRef = DocumentFile.fromSingleUri(context, DocumentsContract.buildDocumentUriUsingTree(directory.uri, documentId))
                    ?: throw IOException("Incomplete cloud directory entry")
                entries += FileEntry(
                    document = documentRef,
                    name = displayName,
                    isDirectory = mimeType == DocumentsContract.Document.MIME_TYPE_DIR,
                    modifiedTime = result.getLongOrNull(projection[3]),
                    sizeBytes = result.getLongOrNull(projection[4])
                )
            }
            entries
        }
    }

    /**
     * Returns null when the column is missing (index -1), holds SQL NULL, or holds a negative
     * value. For example, a size of -1 becomes null, not -1.
     */
    fun Cursor.getLongOrNull(column: String): Long? {
        val index = getColumnIndex(column)
        return if (index >= 0 && !isNull(index)) {
            getLong(index).takeIf { it >= 0L }
        } else {
            null
        }
    }

    /**
     * 按条件过滤日记
     * @param filter 搜索参数
     * @param isPrimary 是否使用主库搜索
     * @return 过滤后的日记列表
     */
    fun filterDiaries(
        filter: DiarySearchFilterParam,
        isPrimary: Boolean
    ): List<Diary> {
        val diaries: List<Diary>

        // Exactly one chosen uuid with no time bounds counts as picking one diary directly, so its
        // date must not filter it out.
        val noTimeFilter = filter.limitUuids?.size ==1 &&
                filter.minTime == null &&
                filter.maxTime == null
        // Without a lower bound the range starts from dayStartMillis(0). Without an upper bound it
        // ends at dayEndMillis of the current time, so diaries timed later than that day drop out
        // below.
        var minTime = if (noTimeFilter) Long.MIN_VALUE else DateTimeHelper.dayStartMillis(filter.minTime ?: 0L)
        var maxTime = if (noTimeFilter) Long.MAX_VALUE else DateTimeHelper.dayEndMillis(
            filter.maxTime ?: System.currentTimeMillis()
        )

        // The primary search and a non-empty secondary search make the same queryDiaries call;
        // only an empty secondary filter reads the DAO directly.
        diaries = if (isPrimary) {
            val fullMatch = filter.fullMatch
            DiaryQueryBuilder.queryDiaries(
                tagFilterList = filter.tagFilters,
                moodFilterList = filter.moodFilters,
                weatherFilterList = filter.weatherFilters,
                searchContentFilters = filter.keywordsFilters,
                chooseDiaryUuidList = filter.limitUuids,
                favoritesOnly = filter.onlyFavorite,
                mode = fullMatch,
                notebookFilterList = filter.notebookFilters,
                placeFilterList = filter.placeFilters
            )
        } else {
            // An empty filter lists every active diary in the time range, with no tag, mood or
            // keyword conditions.
            if (filter.isEmpty()) {
                val dao = AppDatabase.getInstance(LockTimeApplication.instance!!).diaryDao()
                try {
                    // If the rows are too large to read in one batch, only the ids are fetched and
                    // each diary is loaded on its own, which keeps each row read small.
                    dao.getActiveInRange(minTime, maxTime)
                } catch (e: SQLiteBlobTooBigException) {
                    // 整批读取过大时，先只查询 id，再逐条加载
                    val statement = RoomSQLiteQuery.acquire(
                        "SELECT id FROM Diary WHERE showTime >= ? AND showTime <= ? AND status == 1 ORDER BY showTime ASC",
                        2
                    )
                    // Parameters are 1-based. Both bounds are inclusive, matching the in
                    // minTime..maxTime check applied again below.
                    statement.bindLong(1, minTime)
                    statement.bindLong(2, maxTime)
                    // The raw query needs the RoomDatabase behind the generated DAO, which is why
                    // the DAO is cast to DiaryDaoImpl.
                    val database = (dao as DiaryDaoImpl).database
                    database.assertNotSuspendingTransaction()
                    val cursor = query(database, statement, false, null)
                    val ids: ArrayList<Int?>
                    try {
                        ids = ArrayList(cursor.count)
                        while (cursor.moveToNext()) {
                            ids.add(if (cursor.isNull(0)) null else cursor.getInt(0))
                        }
                    } finally {
                        // The cursor is closed and the statement returned to Room's pool whether
                        // or not reading the ids succeeded.
                        cursor.close()
                        statement.release()
                    }
                    val loaded = ArrayList<Diary>()
                    for (id in ids) {
                        // Ids whose diary can no longer be found are skipped, so the list may be
                        // shorter than the id list.
                        val diary = DiaryRepository.findDiaryById(dao, id!!)
                        if (diary != null) {
                            loaded.add(diary)
                        }
                    }
                    loaded
                }
            } else {
                DiaryQueryBuilder.queryDiaries(
                    tagFilterList = filter.tagFilters,
                    moodFilterList = filter.moodFilters,
                    weatherFilterList = filter.weatherFilters,
                    searchContentFilters = filter.keywordsFilters,
                    chooseDiaryUuidList = filter.limitUuids,
                    favoritesOnly = filter.onlyFavorite,
                    mode = filter.fullMatch,
                    notebookFilterList = filter.notebookFilters,
                    placeFilterList = filter.placeFilters
                )
            }
        }

        // The time range is applied again in memory, because the queryDiaries results carry no
        // time bound of their own.
        val filteredByTime = diaries.filter {
            val time = it.showTime
            time in minTime..maxTime
        }
        // Both orders put the newest showTime first. Ties are broken by uuid ascending for the
        // primary search and by id descending otherwise, so each order is stable across calls.
        return if(isPrimary){
            filteredByTime.sortedWith(
                compareByDescending<Diary> { diary -> diary.showTime }
                    .thenBy { diary -> diary.uuid }
            )
        }else{
            filteredByTime.sortedWith(
                compareByDescending<Diary> { diary -> diary.showTime }
                    .thenByDescending { diary -> diary.id }
            )
        }
    }

    /**
     * 绑定文章编辑的观察者
     * 先按当前主题应用背景，再观察两个 LiveData
     */
    fun bindEditorObservers(activity: AppCompatActivity,viewModel: DiaryEditorViewModel,richView: RichTextEditorView,bgView: BgView,ivFirst:ImageView,ivSecond: ImageView?,ivThird: ImageView?,titleView: TextView?,ivFourth: ImageView?,inputToolBar: InputToolBar?,shadowLayout: ShadowLayout?,selectSpan:Boolean) {
        // The theme in a running transition wins when it is a ThemeColors; any error reading the
        // theme falls back to light mode.
        val isDarkMode = try {
            val currentTheme = ThemeTransitionManager.getInstance().currentTheme as? ThemeColors ?: ThemeManager.getCurrentTheme()
            currentTheme.isDarkMode
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        // With no saved colour, a default code is used, one for dark mode and one for light.
        val currentCodeStr = AppSettingsUtils.getLikeBgColor(isDarkMode) ?: if (isDarkMode) "color_black_blue_more" else "color_0"
        // The background is applied at once only when this lookup gives an entity; otherwise the
        // views keep their current look until an observer fires.
        android.support.v4.media.session.a_2.i(currentCodeStr)?.let { entity ->
            AppUtils.refreshBackground(activity,entity,richView,bgView,ivFirst,ivSecond,ivThird,titleView,ivFourth,inputToolBar,shadowLayout,selectSpan)
        }
        // contentObserver and mediaObserver drive the same listener type with mode 0 and 1. Each
        // call adds another pair of observers, which lasts as long as the activity's lifecycle.
        viewModel.contentObserver.observe(activity, ObserverAdapter(5) { BgSelectListener(activity,richView,bgView,ivFirst,ivSecond,ivThird,titleView,ivFourth,inputToolBar,shadowLayout,selectSpan,0).invoke(it as BackgroundItem?) })
        viewModel.mediaObserver.observe(activity,ObserverAdapter(5) { BgSelectListener(activity,richView,bgView,ivFirst,ivSecond,ivThird,titleView,ivFourth,inputToolBar,shadowLayout,selectSpan,1).invoke(it as BackgroundItem?) })
    }

    /** Re-runs the toolbar callback on every editor content change and tag layout change. */
    fun setupToolbarActions(activity: AppCompatActivity, viewModel: DiaryEditorViewModel, richView: RichTextEditorView, tagLayout: MetaLayoutView, onContentChanged: () -> Unit) {
        // The callback runs on every content change of the editor, with no check that the activity
        // is still alive.
        richView.contentListeners.add(onContentChanged)
        // Layout change listeners fire on every layout pass, not only on size changes. The
        // callback is skipped once the activity is finishing.
        tagLayout.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> if (!activity.isFinishing) onContentChanged() }
    }

    /**
     * The read-only preview page (DiaryListAdapter): the head layout bound like the editor's, but
     * without a tag controller, so the tag row only shows the tags. The page has no time row of
     * its own to bind ([layoutTime] is null there).
     */
    fun bindHeadLayout(
        activity: AppCompatActivity,
        viewModel: DiaryEditorViewModel,
        richTextEditorView: RichTextEditorView,
        metaLayoutView: MetaLayoutView,
        layoutTime: View?,
    ) = bindHeadLayout(activity, viewModel, richTextEditorView, metaLayoutView, null as TagController?)

    /**
     * 绑定编辑器头部布局与 ViewModel 的观察者
     * @param tagController 传给标签布局的控制器
     */
    fun bindHeadLayout(
        activity: AppCompatActivity,
        viewModel: DiaryEditorViewModel,
        editContent: RichTextEditorView,
        tagLayoutView: MetaLayoutView,
        tagController: TagController?
    ) {
        // 把 ViewModel 的状态模型交给编辑器
        editContent.textEditorStateModel = viewModel.stateModel
        // The tag layout is bound before the head layout, whether or not the editor has a head
        // layout.
        tagLayoutView.bindViewModel(activity,viewModel.saveTracker, viewModel, tagController)
        val binding = editContent.getHeadLayout()
        if (binding != null) {
            // This must be worked out before binding.viewModel and binding.hostActivity are
            // overwritten below. When both are unchanged, the ViewModel observers already exist,
            // and adding them again would run every update twice.
            val observersBound = binding.viewModel === viewModel && binding.hostActivity === activity
            // 如果 ViewModel 改变了（说明切换了文章），立即清理旧数据，防止残留
            if (binding.viewModel !== viewModel) {
                // A different ViewModel means another diary, so the date and text colour kept from
                // the previous one are cleared.
                binding.selectedDate = null
                binding.textColorOverride=null
            }
            // Without a head layout (binding null) nothing past this point runs, and only the
            // state model and tag layout stay bound.
            binding.viewModel = viewModel
            // Style and mood observers are tied to the activity, so they are added once for each
            // new host activity, even when the ViewModel stays the same.
            if (binding.hostActivity !== activity) {
                binding.hostActivity = activity
                DiaryPageStyleSettings.versionCounter.observe(activity,ObserverAdapter(12, HeadLayoutUpdateAction(binding, 0) ))
                MoodLoaderManager.moodsLiveData.observe(activity,ObserverAdapter(12, HeadLayoutUpdateAction(binding, 1) ))
            }
            // A new activity with the same ViewModel also counts as unbound, so these observers
            // are registered again for the new lifecycle owner.
            if (!observersBound) {
                viewModel.scopedLauncher.stateLiveData.observe(activity,ObserverAdapter(12, HeadLayoutUpdateListener(binding,viewModel,0) ))
                viewModel.navigateBackLiveData.observe(activity,ObserverAdapter(12, HeadLayoutUpdateListener(binding,viewModel,1) ))
                viewModel.toastMessageLiveData.observe(activity,ObserverAdapter(12, HeadLayoutUpdateListener(binding,viewModel,2) ))
                viewModel.saveResultLiveData.observe(activity,ObserverAdapter(12, HeadLayoutUpdateListener(binding,viewModel,3) ))
                viewModel.pathLiveData.observe(
                    activity,
                    ObserverAdapter(
                        12, HeadLayoutUpdateListener(binding, viewModel, 4)
                    )
                )
            }

            // In edit mode the ViewModel is asked to set up its timestamp before the timestamp
            // observer below is attached.
            if(AppUtils.sharedHelper?.isEdit == true) {
                viewModel.ensureTimestamp()
            }
            // Checked a second time so that the ensureTimestamp call above runs before this
            // observer is registered.
            if (!observersBound) {
                viewModel.timestamp.observe(activity,ObserverAdapter(12, HeadLayoutUpdateListener(binding,viewModel,5) ))
            }
            // 点击事件做 500 毫秒防抖
            val tagLayout = binding.mViewBinding as EditorBinding?
            tagLayout?.let {
                // A second tap within 500 ms is ignored, so a double tap cannot open two time
                // pickers. The listener is set again on every call.
                ClickUtils.setDebouncedClickListener(
                    it.clickableView,
                    500L,
                    { HeadLayoutView.showDiaryTimePicker(binding, activity, viewModel) }
                )
            }
        }
    }

    /**
     * 把日记渲染成纯文本：显示时间、分隔线和正文
     * @param app 用于渲染的 Application
     * @param diary Diary数据
     * @return 格式化的日记文本，失败返回null
     */
    fun renderDiaryText(app: Application,diary: Diary): String? {
        return try {
            // 创建隐藏的视图用于渲染
            val view = createDiaryEditView(this, app)
            // The offscreen view is laid out at screen width, so the parsed content is built as it
            // would be on screen.
            val editContent = view.findViewById<RichTextEditorView>(R.id.edit_content)
            // 解析 HTML 并渲染
            val html: String? = LocalFileHelper.loadDiaryContent(diary, diary.uuid)
            // A null stored HTML is parsed as an empty string, and the diary's smallContent is
            // passed alongside it.
            val diaryContent = diary.smallContent
            // The text is read only after parseHtml returns, so it reflects the content just
            // parsed.
            editContent.parseHtml(
                html ?: "",
                app,
                null,
                diaryContent,
                null
            )

            // 获取渲染后的纯文本
            val content = editContent.getPlainText()

            // The result is the display time as yyyy-MM-dd HH:mm:ss in the default locale, a line
            // of 19 dashes, the plain text, and a final newline, each on its own line.
            StringBuilder().apply {
                append(
                    DateTimeHelper.formatTime(diary.showTime, SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()))
                )
                append("\n")
                append("-------------------")
                append("\n")
                append(content)
                append("\n")
            }.toString()
        } catch (e: Exception) {
            // Any error, including one from inflating the view or loading the content, is
            // reported, and null is returned so the caller can skip this diary.
            ErrorReporter.getInstance().uploadError(e)
            null
        }
    }

}
