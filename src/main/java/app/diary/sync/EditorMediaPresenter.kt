/*
 * Brings picked media into a diary entry. insertSystemMedia stores each picked file in the entry's
 * folder on IO and hands the stored copies to FileImportTask. It reports success, cancellation or
 * failure to the ChannelMediaSelection and always releases it. launchMediaTask resolves picker
 * items to readable files inside a per-call cache folder, gives each absolute path to a callback,
 * then deletes that folder.
 */
package app.diary.sync

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.appcompat.app.AppCompatActivity
import richeditor.view.HyperTextEditorView
import app.teltador.ChannelMediaSelection
import com.lp.diary.time.lock.feature.picker.TeltaDorException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.cancellation.CancellationException
import app.notebook.NotebookActionReference
import app.ad.DiaryEditorViewModel
import com.lp.diary.time.lock.feature.editor.view.MetaLayoutView
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.notebook.ui.ActionDispatcher
import app.notebook.ui.ExportTask
import app.teltador.DispatchingAction
import com.lp.common.core.bean.FileType
import com.lp.common.core.bean.FileWithType
import java.util.Date
import kotlin.jvm.internal.Ref
import java.io.File
import java.util.Locale

class EditorMediaPresenter(
    @JvmField val scope: CoroutineScope,
    @JvmField val tagLayout: MetaLayoutView,
    @JvmField val editContent: RichTextEditorView,
    context: Context,
    @JvmField val dataPresenter: DiaryDraftSaver,
    @JvmField val viewModel: DiaryEditorViewModel,
    /** Told each new content length (the screen's onContentLengthChanged), or null. */
    @JvmField val owner: ((Any?) -> Any?)?
) {
    companion object {
        private const val TAG = "DataPresenter"
        /**
         * 作用：把 picker 给出的 URI / 路径（包括 content://）尽量解析成一个稳定可读的临时文件。
         * 功能：先尝试 sandbox/available；不行时复制 content URI；最后兜底返回可读的 realPath/path。
         */
        private fun resolveMediaFile(
            activity: Activity,
            media: LocalMedia,
            importDir: File?
        ): File? {
            // Step one: sandboxPath, then availablePath, is used directly when it names an
            // existing readable file.
            findReadableFile(listOf(media.sandboxPath, media.availablePath))?.let { return it }

            val uriCandidate = listOf(media.availablePath, media.path)
                .firstOrNull { it != null && it.startsWith("content://", true) }
            if (uriCandidate != null) {
                val copied = runCatching {
                    // If there is no import folder and it cannot be created, no copy is made and
                    // step three runs.
                    if (importDir == null || (!importDir.exists() && !importDir.mkdirs())) {
                        return@runCatching null
                    }
                    val output = File(
                        importDir,
                        "picker_media_${System.currentTimeMillis()}_${System.nanoTime()}${guessExtension(media)}"
                    )
                    // A null stream from the content resolver also ends the copy with null.
                    val input = activity.contentResolver.openInputStream(Uri.parse(uriCandidate))
                        ?: return@runCatching null
                    input.use {
                        output.outputStream().use { out ->
                            input.copyTo(out)
                            out.flush()
                        }
                    }
                    // Any exception in the copy is logged and becomes null via getOrNull; a copy
                    // is returned only if the written file is readable.
                    output.takeIf { it.exists() && it.canRead() }
                }.onFailure {
                    Log.e(
                        TAG,
                        "${Thread.currentThread().name}:copy content uri failed:$uriCandidate localizedMessage:${(it as? Exception)?.localizedMessage}"
                    )
                }.getOrNull()
                if (copied != null) {
                    return copied
                }
            }

            // Step three: realPath, then path, as plain files; the result is null when none of
            // these fields yields a readable file.
            findReadableFile(
                listOf(media.realPath, media.path)
            )?.let { return it }

            return null
        }

        /**
         * 作用：挑出第一个真实可读的文件路径，避免把 content:// 误当成文件。
         */
        private fun findReadableFile(paths: List<String?>): File? {
            paths.forEach { candidate ->
                candidate
                    ?.takeIf { !it.isBlank() && !it.startsWith("content://", true) }
                    ?.let { path ->
                        try {
                            val file = File(path)
                            // Only an existing, readable regular file counts, so a directory fails
                            // isFile. A check that throws is logged and the next candidate is
                            // tried.
                            if (file.exists() && file.isFile && file.canRead()) {
                                return file
                            }
                        } catch (error: Exception) {
                            Log.e(
                                TAG,
                                "${Thread.currentThread().name}:check readable media file failed:$path localizedMessage:${error.localizedMessage}"
                            )
                        }
                    }
            }
            return null
        }

        /**
         * 作用：给复制出来的 content 临时文件补一个扩展名。
         * 功能：优先从 fileName/realPath/path/availablePath 里取扩展名，拿不到再按 mimeType 兜底。
         */
        private fun guessExtension(media: LocalMedia): String {
            // Example: IMG_1.JPG?w=2 loses the query, keeps the text after the last slash and
            // returns .jpg. A name with no dot, one ending in a dot, or an extension over ten
            // characters falls through to the next field.
            listOf(media.fileName, media.realPath, media.path, media.availablePath)
                .forEach { candidate ->
                    val extension = candidate
                        ?.substringBefore('?')
                        ?.substringAfterLast('/')
                        ?.takeIf { it.contains('.') }
                        ?.substringAfterLast('.', "")
                        ?.lowercase(Locale.ROOT)
                        ?.takeIf { it.isNotBlank() && it.length <= 10 }
                    if (extension != null) return ".$extension"
                }
            // Next the platform MIME table maps mimeType, for example image/png to .png; a null
            // mimeType is looked up as an empty string.
            MimeTypeMap.getSingleton().getExtensionFromMimeType(media.mimeType ?: "")?.let {
                return ".$it"
            }
            // Last comes a generic suffix by media kind; an unknown kind gets no extension.
            return when {
                PictureMimeType.isHasImage(media.mimeType) -> ".jpg"
                PictureMimeType.isHasVideo(media.mimeType) -> ".mp4"
                PictureMimeType.isHasAudio(media.mimeType) -> ".m4a"
                else -> ""
            }
        }

        /**
         * 作用：递归删除文件或目录。
         */
        private fun deleteRecursively(file: File): Boolean {
            if (file.isDirectory) {
                // Children go first because a directory must be empty to delete; their results are
                // ignored and only the top delete is returned.
                file.listFiles()?.forEach { deleteRecursively(it) }
            }
            return file.delete()
        }

        /**
         * 作用：为一次媒体导入创建独立临时文件夹。
         */
        private fun createImportSessionDir(activity: Activity): File? = runCatching {
            val now = System.currentTimeMillis()
            File(
                File(activity.applicationContext.cacheDir, "diaryTeltaDorDir"),
                "import_${now}_${System.nanoTime()}"
            ).apply {
                // mkdirs returns false for a folder that already exists, so that case passes;
                // anything that is not a directory gives null.
                if ((!mkdirs() && !exists()) || !isDirectory) {
                    Log.w(TAG, "${Thread.currentThread().name}:create media import session dir failed:$absolutePath")
                    return@runCatching null
                }
                setLastModified(now)
            }
        }.onFailure {
            // Any exception here is logged and gives null, and the import then runs without a
            // folder.
            Log.e(
                TAG,
                "${Thread.currentThread().name}:create media import session dir failed localizedMessage:${(it as? Exception)?.localizedMessage}"
            )
        }.getOrNull()
    }

    fun getDataPresenter(): DiaryDraftSaver {
        return dataPresenter
    }

    /** Hooks the editor's entry clicks (media items) to this presenter for the given screen. */
    fun attach(hteContent: HyperTextEditorView, activity: AppCompatActivity) {
        hteContent.listeners.add(RichEditBridge(this, activity))
    }

    fun setupContentView(hteContent: HyperTextEditorView, activity: AppCompatActivity) {
        hteContent.rootView.setBackgroundColor(Color.WHITE)

        val entryListener = RichEditBridge(this, activity)
        hteContent.listeners.add(entryListener)
    }

    /**
     * The picked media of [selection] join the entry: each is stored in the entry's folder (a
     * picture compressed as Pic_<n>, a video as Video_<n> with its cover, a sound as Audio_<n>),
     * then FileImportTask puts them in the editor or the photo row. The selection hears of each
     * item, of the end, or of a failure with the index of the item; its import copies go after.
     */
    fun insertSystemMedia(activity: Activity, selection: ChannelMediaSelection) {
        // Holds the one-based position of the item being stored, and failure reports it minus one.
        // Example: a failure on the third item reports index 2; a failure before any item, such as
        // in resolveDraftUuid, reports null.
        val count = Ref.ObjectRef<Int?>()
        scope.launch {
            try {
                val uuid = dataPresenter.resolveDraftUuid()
                val stored = withContext(Dispatchers.IO) {
                    // Items that are neither FileWithType nor File, and items whose copy returns
                    // null, are dropped, so stored can be shorter than selection.media.
                    selection.media.mapIndexedNotNull { i, item ->
                        count.element = i + 1
                        val typed = item as? FileWithType
                        val file = typed?.file ?: item as? File ?: return@mapIndexedNotNull null
                        // An audio selection forces SOUND; otherwise the item's own type is used,
                        // and a plain File or a null type becomes IMG.
                        val type = if (selection.isAudio) FileType.SOUND else typed?.type ?: FileType.IMG
                        val copy = when (type) {
                            FileType.SOUND -> DispatchingAction(activity, file.path, uuid).invoke()
                            FileType.VIDEO -> ActionDispatcher(7, activity, file.path, uuid).invoke()
                            else -> ExportTask(file.path, uuid, false).invoke()
                        } as File?
                        copy?.let { FileWithType(it, type) }
                    }
                }
                FileImportTask(null, Ref.ObjectRef(), Ref.ObjectRef(), stored, this@EditorMediaPresenter, { selection.onSuccess() },
                    Date(), Ref.BooleanRef(), Ref.BooleanRef(), activity, count, stored.mapTo(HashSet()) { it.file }, selection).run()
            } catch (cause: CancellationException) {
                selection.onCancelled()
                throw cause
            } catch (cause: Exception) {
                selection.onFailure(TeltaDorException.fromThrowable(cause, "editor.insert"), count.element?.minus(1))
            } finally {
                selection.release()
            }
        }
    }

    fun launchMediaTask(
        activity: Activity,
        mediaList: ArrayList<LocalMedia>?,
        onBlock: ChannelMediaSelection?,
        onFinish: NotebookActionReference?,
        onCallback: ((String) -> Unit)?
    ) {
        // Runs on IO; a failure goes to the selection's onFailure (as a TeltaDorException), and on
        // completion a success or a cancellation is reported to the selection as well.
        scope.launch(CoroutineExceptionHandler { _, e -> onBlock?.onFailure?.invoke(TeltaDorException.fromThrowable(e, "editor.insert"), null) } + Dispatchers.IO) {
            val importDir = createImportSessionDir(activity)
            try {
                // Each item gives at most one path, and items that resolve to nothing are skipped
                // silently. Copies in importDir are deleted in finally, so they stay readable only
                // until the loop ends.
                mediaList?.forEach { media ->
                    resolveMediaFile(activity, media, importDir)?.let { onCallback?.invoke(it.absolutePath) }
                }
            } finally {
                importDir?.let { deleteRecursively(it) }
            }
        }.invokeOnCompletion { if (it == null) onBlock?.onSuccess?.invoke() else if (it is CancellationException) onBlock?.onCancelled?.invoke() }
    }
}
