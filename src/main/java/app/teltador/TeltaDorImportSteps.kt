package app.teltador

import android.content.Intent
import android.webkit.MimeTypeMap
import app.callbacks.BoundActionDispatcher
import app.parcelable.PickerFiles
import app.util6.ErrorReporter
import com.lp.common.core.bean.FileType
import com.lp.common.core.bean.FileWithType
import com.lp.diary.time.lock.feature.picker.TeltaDorOutcome
import dev.mediapicker.kit.MediaKind
import dev.mediapicker.kit.PickerRequest
import dev.mediapicker.kit.PickerResult
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

/*
 * The steps of one import (ImportMediaJob) that run on the controller: persisting the picked
 * items, the host's quota check, copying the items into a private cache folder for the editor,
 * handing the result over, and releasing what an import leaves behind.
 */

/** The progress view of the import that is running; the controller keeps it as its pending notifier. */
internal var TeltaDorController.progress: TeltaDorProgress?
    get() = pendingNotifier
    set(value) { pendingNotifier = value }

/**
 * Keeps read access to the picked items (and their companions) past this activity where the
 * provider allows it; providers that grant no persistable access are left as they are. The
 * result itself is unchanged.
 */
internal fun TeltaDorController.persistPickedMedia(result: PickerResult, job: ImportMediaJob): PickerResult {
    for ((index, item) in result.items.withIndex()) {
        job.currentIndex = index
        for (uri in listOfNotNull(item.uri, item.companionUri)) {
            try {
                activity.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } catch (denied: SecurityException) {
                // Only a grant the picker marked persistable can be kept; the one-time grant still
                // covers this import.
            }
        }
    }
    job.currentIndex = null
    return result
}

/** The host's quota check for [count] items (audio or not); without a check every import is accepted. */
internal fun TeltaDorController.pickCompanion(count: Int, isAudio: Boolean): Boolean =
    canAccept?.invoke(count, isAudio) ?: true

/**
 * Copies each item of [current] into a new folder under the app's cache ("diaryTeltaDorDir"), in
 * the order picked, typed by its detected MIME type (audio imports are sounds). The job records
 * the folder, the item, its MIME type and copied size as it goes, for the failure report. Any
 * failing item throws and nothing is returned; the folder is deleted when the import is released.
 */
internal fun TeltaDorController.copyPickedMedia(
    current: PickerResult,
    original: PickerResult,
    session: TeltaDorSession,
    request: PickerRequest?,
    job: ImportMediaJob,
): List<FileWithType> {
    val now = System.currentTimeMillis()
    val dir = File(File(activity.cacheDir, "diaryTeltaDorDir"), "import_${now}_${System.nanoTime()}")
    if ((!dir.mkdirs() && !dir.exists()) || !dir.isDirectory) throw IOException("Cannot create import folder")
    job.cacheDir = dir
    val files = ArrayList<FileWithType>()
    for ((index, item) in current.items.withIndex()) {
        job.currentIndex = index
        job.label = "cache.copy"
        job.stage = null
        job.copiedSize = null
        val input = activity.contentResolver.openInputStream(item.uri)
            ?: throw IOException("Cannot open selected media")
        BufferedInputStream(input).use { stream ->
            val mime = PickerFiles.detectMimeType(stream) ?: activity.contentResolver.getType(item.uri)
            job.stage = mime
            val type = when {
                current.kind == MediaKind.AUDIO || mime?.startsWith("audio/") == true -> FileType.SOUND
                mime?.startsWith("video/") == true -> FileType.VIDEO
                else -> FileType.IMG
            }
            val extension = mime?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
                ?: when (type) {
                    FileType.SOUND -> "m4a"
                    FileType.VIDEO -> "mp4"
                    else -> "jpg"
                }
            val file = File(dir, "${UUID.randomUUID()}.$extension")
            job.copiedFile = file
            job.copiedSize = FileOutputStream(file).use { output ->
                PickerFiles.copyWithLimit(stream, output, Long.MAX_VALUE, "cache.write")
            }
            job.copiedFiles.add(file)
            job.cachedFiles[item.uri.toString()] = file
            files.add(FileWithType(file, type))
        }
    }
    job.currentIndex = null
    return files
}

/** Hands the copied media to the host (the editor inserts them). */
internal fun TeltaDorController.showImportResult(selection: ChannelMediaSelection) {
    successAction(selection)
}

/** The editor inserted everything: the session ends as a success. */
internal fun TeltaDorController.onDone(session: TeltaDorSession) {
    finishSession(session, TeltaDorOutcome.SUCCESS, "completed")
}

/** The editor gave the import back before inserting it: the session ends as cancelled. */
internal fun TeltaDorController.rollbackImportedState(session: TeltaDorSession) {
    finishSession(session, TeltaDorOutcome.CANCELLED, "editor_cancelled")
}

/** Opens the picker again for [session], with the request the import started from. */
internal fun TeltaDorController.launchPicker(session: TeltaDorSession) {
    launchPicker(activeRequest ?: sessionStore.request ?: PickerRequest(), session)
}

/** The dialog about a recording kept because the storage is nearly full. */
internal fun TeltaDorController.showRecordingDialog(file: File, titleRes: Int, report: TeltaDorDiagnosticReport) {
    recordingNotifier(file, titleRes, report)
}

/**
 * Releases an import that was not handed over (or was given back): the progress view closes on
 * the UI thread, the cache folder with the copies and the picker's captured files are deleted.
 */
internal fun TeltaDorController.releaseImport(progress: TeltaDorProgress, cacheDir: File?, result: PickerResult) {
    ErrorReporter.runSafely("ui.dispatch", BoundActionDispatcher(this, 26, BoundActionDispatcher(this, 28, progress)))
    ErrorReporter.runSafely("staging.release") { cacheDir?.deleteRecursively() }
    ErrorReporter.runSafely("capture.release", PickerResultHandler(this, result, 2) as () -> Any?)
}

/** ChannelMediaSelection.onImported: one more item went into the editor. */
internal fun TeltaDorSession.onError() = recordImported()
