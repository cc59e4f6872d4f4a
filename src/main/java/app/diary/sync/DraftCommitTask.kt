/*
 * Commits a draft directory so it becomes the diary's directory. Mode 0 runs a mode 1 copy while
 * holding the lock on LiveAttachments, so two mode 0 commits in one process never overlap. When
 * the stored diary has draft content and an existing directory, that directory's attachments are
 * carried into the draft first. Draft files whose names collide with them are renamed, and
 * DiaryContent is rewritten to match. The draft then moves to an incoming directory and a journal
 * is recorded. After that, the old directory moves aside and incoming takes its place. On failure,
 * recovery runs and the error is rethrown.
 */
package app.diary.sync

import com.google.android.gms.internal.measurement.W1_2
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.application.LockTimeApplication
import app.util4.DiaryFileUtils
import draft.AttachmentNaming
import draft.AttachmentRenamer
import draft.CommitHandle
import draft.DirectoryTask
import draft.DirectoryTimeTask
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.nio.file.Files
import java.util.LinkedHashMap
import org.json.JSONObject
import app.bridge2.DiaryRepository

/**
 * 将草稿目录提交为日记目录。[mode] 为 0 时在 [LiveAttachments] 上加锁后执行实际提交。
 */
class DraftCommitTask(
    val uuid: String,
    val diaryDir: File,
    val draftDir: File,
    val commitTime: Long,
    val mode: Int
) : () -> Any? {
    override fun invoke(): Any? {
        when (mode) {
            0 -> {
                val task = DraftCommitTask(uuid, diaryDir, draftDir, commitTime, 1)
                // Mode 1 either returns a CommitHandle or throws, so this cast only sees a handle.
                return synchronized(LiveAttachments) { task.invoke() } as CommitHandle
            }
            else -> {
                // This is null when no row has this uuid, which skips the carry-over step.
                val draftContent = DiaryRepository
                    .queryByUuid(AppDatabase.getInstance(LockTimeApplication.instance!!).diaryDao(), uuid).firstOrNull()?.draftContent
                if (!draftContent.isNullOrEmpty() && diaryDir.isDirectory) {
                    // If both paths resolve to the same directory, the attachments would be copied
                    // onto themselves, so this fails with IllegalArgumentException before anything
                    // moves.
                    require(diaryDir.canonicalFile != draftDir.canonicalFile)
                    val files = requireNotNull(diaryDir.listFiles())
                    // 原日记中需要带入草稿目录的附件
                    val carried = files.filter {
                        // Content files and hidden entries stay behind, because the draft supplies
                        // its own DiaryContent.
                        it.name != "DiaryContent" && it.name != "DiaryContent.pending" && !it.name.startsWith('.')
                    }
                    val draftFiles = requireNotNull(draftDir.listFiles())
                    val carriedNames = carried.map { it.name }.toSet()
                    // Names from both directories are collected so a generated name clashes with
                    // nothing on either side.
                    val usedNames = (carriedNames + draftFiles.map { it.name }).toMutableSet()
                    val renames = LinkedHashMap<String, String>()

                    // 草稿中与原附件重名的视频（及其截图）改用新名
                    for (file in draftFiles.filter { it.name.startsWith("Video_") && !it.name.endsWith("_shot") }) {
                        // For example, "Video_3.mp4" pairs with the screenshot "Video_3_shot".
                        val shotName = file.name.substringBeforeLast('.') + "_shot"
                        // The video is renamed when either it or its screenshot collides, which
                        // keeps the pair's base names equal.
                        if (file.name in carriedNames || shotName in carriedNames) {
                            // For "Video_3.mp4" this gives ".mp4". A name without a dot gives "".
                            val ext = file.name.substringAfterLast('.', "").takeIf { it.isNotEmpty() }?.let { ".$it" }.orEmpty()
                            val newName = AttachmentNaming.uniqueName(usedNames, "Video", ext, true)
                            renames[file.name] = newName
                            if (File(draftDir, shotName).exists()) {
                                // The screenshot name is derived from the video's new name, so the
                                // pair still match after the move.
                                renames[shotName] = newName.substringBeforeLast('.') + "_shot"
                            }
                        }
                    }

                    // 其余重名附件：去掉末尾的 "_数字" 后生成新名
                    for (file in draftFiles.filter {
                        // Entries already renamed in the video pass are skipped, so a file never
                        // gets two new names.
                        it.name != "DiaryContent" && it.name in carriedNames && !renames.containsKey(it.name)
                    }) {
                        val baseName = file.name.substringBeforeLast('.')
                        val ext = file.name.removePrefix(baseName)
                        // For example, "Pic_12.jpg" gives base "Pic_12", ext ".jpg" and prefix
                        // "Pic". "cover.png" has no underscore, so the whole base is tested, fails
                        // the digit check and stays "cover". "Pic_.jpg" yields an empty suffix,
                        // and all() is true on empty, so its prefix is "Pic".
                        val prefix = baseName.substringBeforeLast('_').takeIf {
                            baseName.substringAfterLast('_').all { it.isDigit() }
                        } ?: baseName
                        renames[file.name] = AttachmentNaming.uniqueName(usedNames, prefix, ext, false)
                    }

                    for ((old, new) in renames) {
                        // Without REPLACE_EXISTING, Files.move throws if the target name already
                        // exists.
                        Files.move(File(draftDir, old).toPath(), File(draftDir, new).toPath())
                    }

                    // 在提交前重写草稿正文与索引中的附件名，确保不会留下悬空引用。
                    if (renames.isNotEmpty()) {
                        val contentFile = File(draftDir, "DiaryContent")
                        val obj = JSONObject(contentFile.readText(Charsets.UTF_8))
                        // The property object is stored as a JSON string inside the outer object.
                        // That is why it is parsed here and serialized again before being put
                        // back.
                        val property = JSONObject(obj.getString("property"))
                        val content = obj.getString("content")
                        val transformed = AttachmentRenamer(renames, 1)
                        obj.put("content", AttachmentNaming.pattern.replace(content, transformed))
                        if (property.has("picNames")) {
                            property.put(
                                "picNames",
                                property.getString("picNames").split(',')
                                    .joinToString(",", transform = AttachmentRenamer(renames, 0))
                            )
                        }
                        obj.put("property", property.toString())
                        contentFile.writeText(obj.toString(), Charsets.UTF_8)
                    }

                    for (file in carried) {
                        // After renaming, no carried name should remain in the draft. A leftover
                        // throws IllegalStateException rather than overwriting a draft file.
                        check(!File(draftDir, file.name).exists()) { "Draft attachment would be overwritten" }
                        // copyRecursively does not overwrite by default and returns false on
                        // failure, which check turns into an exception.
                        check(file.copyRecursively(File(draftDir, file.name)))
                    }
                }

                // This still applies when the carry-over step was skipped.
                require(draftDir.isDirectory && draftDir.canonicalFile != diaryDir.canonicalFile)
                val journal = DiaryFileUtils.getPendingDir(diaryDir)
                // A leftover pending or previous directory means an earlier commit did not finish,
                // so this one refuses to start.
                check(!journal.exists() && !DiaryFileUtils.getPreviousDir(diaryDir).exists()) {
                    "Pending diary directory must be recovered first"
                }
                // Any stale incoming directory is cleared before the draft is moved into that
                // name.
                DiaryFileUtils.deleteStagingDir(DiaryFileUtils.getIncomingDir(diaryDir))
                DiaryFileUtils.moveAtomically(draftDir, DiaryFileUtils.getIncomingDir(diaryDir))
                // This is read before anything is moved aside, so the journal records whether
                // there was an old directory to replace.
                val exists = diaryDir.exists()
                // 提交日志：格式标记、提交时间、原目录是否存在
                val bytes = ByteArrayOutputStream().use { stream ->
                    DataOutputStream(stream).use { out ->
                        out.writeUTF("LockTimeDiaryDirectoryCommit1")
                        out.writeLong(commitTime)
                        out.writeBoolean(exists)
                    }
                    stream.toByteArray()
                }
                com.bumptech.glide.c_2.H(journal, bytes)
                try {
                    if (exists) {
                        // The old directory must leave its name before incoming can take it.
                        DiaryFileUtils.moveAtomically(diaryDir, DiaryFileUtils.getPreviousDir(diaryDir))
                    }
                    DiaryFileUtils.moveAtomically(DiaryFileUtils.getIncomingDir(diaryDir), diaryDir)
                    return CommitHandle(DirectoryTask(diaryDir, 0), DirectoryTimeTask(diaryDir, commitTime))
                } catch (t: Throwable) {
                    try {
                        // A failure during recovery is attached as suppressed, so the commit's own
                        // error is the one that propagates.
                        DiaryFileUtils.recoverDirectory(diaryDir, null)
                    } catch (t2: Throwable) {
                        t.addSuppressed(t2)
                    }
                    throw t
                }
            }
        }
    }
}
