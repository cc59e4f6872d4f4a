/*
 * Puts three separate jobs behind one callable whose result depends on the constructor used, and
 * invoke casts subject and argument back according to kind. Only the public constructors can be
 * called, so each kind always gets the argument types its branch expects. The zip job returns the
 * finished archive or throws LocalDataError.LocalDiaryZipException after deleting the partial
 * output, the image job returns the stored file or null, and the reader job returns Unit.
 */
package app.notebook.ui

import com.lp.diary.time.lock.data.cloud.LocalDataError
import app.media.util.FileMoveUtils
import app.display.ImageFileUtils
import net.lingala.zip4j.progress.ProgressMonitor
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import app.diary.content.DiaryContentParser
import app.diary.sync.LiveAttachments
import app.diary.sync.LocalFileHelper
import app.util.TaskHandler
import java.io.File

/**
 * Which constructor ran picks the task: kind 0 reloads a reader view, 1 zips a diary directory, 2
 * compresses an image into a diary directory (as "Pic_<n>", which it returns).
 */
class ExportTask private constructor(
    private val kind: Int,
    private val subject: Any?,
    private val argument: Any?,
    private val flag: Boolean,
) : () -> Any? {
    constructor(view: BookReaderView, action: String, flag: Boolean) : this(0, view, action, flag)

    constructor(source: File, output: File, flag: Boolean) : this(1, source, output, flag)

    /**
     * Note the order: the diary id becomes subject and the image path becomes argument, the
     * reverse of the parameter list.
     */
    constructor(imagePath: String, diaryId: String, flag: Boolean) : this(2, diaryId, imagePath, flag)

    override fun invoke(): Any? = when (kind) {
        0 -> {
            val view = subject as BookReaderView
            // The view is marked not fully laid out in every case; playback resumes only when the
            // user is not dragging, and a reload also needs the action "exportPDF" or flag.
            view.isFullyLaidOut = false
            if (!view.isDragging) {
                view.setMediaPlaybackActive(true)
                if ((argument as String) == "exportPDF" || flag) view.restartLoad()
            }
            Unit
        }
        1 -> run {
            val source = subject as File
            val diaryId = source.absolutePath
            // Picture names are read from the diary only when flag is set, and otherwise null is
            // passed to both the attachment check and the exclude filter.
            val picNames = if (flag) DiaryContentParser.readPicNames(source) else null
            LiveAttachments.validateLiveAttachments(source, picNames)
            val output = argument as File
            // Deleted first so the archive is built from scratch instead of being added to an
            // existing file at that path.
            output.delete()
            val (result, error) = try {
                val parameters = ZipParameters()
                parameters.excludeFileFilter = TaskHandler(diaryId, 13, picNames)
                val zipFile = ZipFile(output, null)
                val monitor = zipFile.progressMonitor
                // With isRunInThread false, addFolder does its work on this thread, and the loop
                // below then polls every 100 ms until the monitor reports READY.
                zipFile.isRunInThread = false
                zipFile.addFolder(File(diaryId), parameters)
                // Block until the zip task reports completion
                while (!monitor.state.equals(ProgressMonitor.State.READY)) {
                    Thread.sleep(100L)
                }
                Pair(monitor.result, monitor.exception)
            } catch (exception: Exception) {
                // Any exception while zipping removes the partial file and is rethrown wrapped.
                output.delete()
                throw LocalDataError.LocalDiaryZipException(exception)
            }
            if (result != ProgressMonitor.Result.SUCCESS) {
                output.delete()
                throw LocalDataError.LocalDiaryZipException(
                    error ?: IllegalStateException("Diary ZIP creation failed: $result"),
                )
            }
            // Even a SUCCESS result is checked against the file on disk, and a missing or
            // zero-length archive also fails.
            if (!output.isFile || output.length() <= 0L) {
                output.delete()
                throw LocalDataError.LocalDiaryZipException(
                    IllegalStateException("Diary ZIP was not created or is empty"),
                )
            }
            output
        }
        else -> File(LocalFileHelper.getDiaryDirectoryPath(subject as String, true)).let { directory ->
            val compressed = ImageFileUtils.compressImage(
                file = File(argument as String),
                targetDir = directory,
                maxWidth = 1080,
                maxHeight = 38400,
                keepGif = true,
                createThumb = flag,
            )
            // When compressImage yields null, the task returns null without renaming anything.
            compressed?.let {
                // First free "Pic_<n>" name next to the compressed file
                var index = 0
                var name = "Pic_0"
                // With Pic_0 and Pic_1 already present, the loop stops at Pic_2.
                while (File(it.parentFile, name).exists()) {
                    index++
                    name = "Pic_$index"
                }
                // The stored picture, or null when it could not take its name.
                File(it.parentFile, name).takeIf { _ -> FileMoveUtils.renameFile(it, name) }
            }
        }
    }
}
