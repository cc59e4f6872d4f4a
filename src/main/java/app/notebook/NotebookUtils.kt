package app.notebook

import notebook.ReadingConfiguration
import notebook.ReadingNoticeRepository

import android.util.Log
import app.feature.AppBridge
import app.util6.ErrorReporter
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler
import notebook.DiaryHost
import java.io.File

object NotebookUtils {
    /**
     * Example: "a__b" gives the segments "a" and "b". If dayText maps "a" to "Mon" and "b" to
     * null, the result is "Mon". Returns null when no segment yields text.
     */
    fun joinSegments(
        cardId: String,
        dayText: (String) -> Any?,
    ): String? = cardId.split('_')
        .filter { it.isNotEmpty() }
        .mapNotNull { segment -> dayText(segment) }
        .joinToString(" · ")
        .takeIf { it.isNotEmpty() }

    /** Returns the notebook limit, or null when there is none. */
    fun checkInitialized(): Int? {
        val rand = ErrorReporter.RANGE
        // Returns null only when both checks are true; every other path gives a limit of 1.
        return if (rand.shouldBypassInit()) {
            if (NativeLib.updateLayoutParams()) return null
            1
        } else {
            1
        }
    }

    fun scheduleSync() {
        // Any exception is only logged, so a sync problem never reaches the caller.
        try {
            val syncScheduler = CloudSyncScheduler
            if (syncScheduler.isAutoBackupReady()) {
                syncScheduler.enqueueSyncWork(4, syncId = "")
            }
        } catch (e: Exception) {
            Log.e(
                "CloudDrive",
                "${Thread.currentThread().name}:Notebook saved locally; automatic sync could not be scheduled localizedMessage:null"
            )
        }
    }

    /** Notebook rows changed: the sync picks them up. */
    fun notifyNotebooksChanged() = scheduleSync()

    /** The reader's entry source: the notebook tasks plus the notices shown for entries it can only partly read. */
    fun repository(): ReadingNoticeRepository = ReadingNoticeRepository(
        createRetryConfig(),
        ReadingConfiguration(
            "This entry can't be shown in the notebook.",
            "Part of this entry can't be shown in the notebook.",
            "Only a summary of this entry is shown.",
        ),
    )

    /** Builds a [DiaryHost] from the notebook and sync tasks. */
    fun createRetryConfig(): DiaryHost = DiaryHost(
        NotebookPreloadTask(),
        NotebookDiaryLoader(),
        DiaryRecordFetcher(),
        SyncRecordUploader(),
        NotebookIdsUpdateLambda(),
        ListSyncLambda(),
    )

    fun isEntryPresent(
        timestamp: Long,
        id: String?,
    ): Boolean {
        // Missing and unsafe ids are rejected before any path is built from them.
        if (id == null || !isSafeFileName(id)) return false
        // Only a zero timestamp triggers the disk check. Any other timestamp counts as present
        // once the id passes isSafeFileName.
        if (timestamp == 0L) {
            val database = LockTimeApplication.getInstance()
            val root = AppBridge.getDatabase().databaseFile
            if (root == null) return false
            // A missing diary root or a missing "DiaryContent" file both count as absent.
            if (!File(File(root, id), "DiaryContent").isFile) return false
        }
        return true
    }

    /** Rejects names that could leave the diary directory or that contain control characters. */
    fun isSafeFileName(name: String): Boolean {
        // Rejects names longer than 512 characters, blank names and the two dot entries.
        if (name.length > 512 || name.isBlank() || name.isEmpty() ||
            name == "." || name == ".."
        ) {
            return false
        }
        if (name.any { it == '/' || it == '\\' || it == '\u0000' }) {
            return false
        }
        // Also rejects every character below space and DEL (0x7f).
        return name.none { it < ' ' || it.code == 0x7f }
    }
}
