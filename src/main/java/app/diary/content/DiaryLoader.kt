/*
 * Collapses several database rows that share one diary id into a single row and returns its sync
 * record. The preferred row is chosen with the repository comparator. Unless its status is 3,
 * comments from every duplicate and from the stored review bundle are merged into it, and a
 * rebuilt content file may be staged in resultHolder. If the row's body cannot be confirmed as
 * loaded, the work goes to bodyLoader and the call returns early. Otherwise the merged row is
 * written when it changed, and deleteDiaryById is called with the diary id and the kept row's id.
 */
package app.diary.content

import app.diary.sync.LocalFileHelper
import com.lp.diary.time.lock.data.cloud.CloudPropertyModel
import com.lp.diary.time.lock.data.cloud.DiaryBackupBean
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import com.lp.diary.time.lock.data.draft.DraftBean
import com.lp.diary.time.lock.feature.review.CommentMerger
import com.lp.diary.time.lock.feature.review.DiaryComment
import com.lp.diary.time.lock.feature.review.CommentImageStore
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException
import java.io.EOFException
import java.io.File
import java.util.concurrent.Callable
import kotlin.jvm.internal.Ref

class DiaryLoader(
    val repository: DiarySyncRepository,
    val diaryId: String,
    val bodyLoader: ((String) -> Unit)?,
    val resultHolder: Ref.ObjectRef<CachedFile?>,
) : Callable<DiarySyncRecord?> {
    override fun call(): DiarySyncRecord? {
        val duplicates = repository.database.diaryDao().getByUuid(diaryId)
        // maxWithOrNull yields null for an empty list, so a diary with no rows returns null;
        // otherwise the maximum under diaryComparator is kept.
        var diary = duplicates.maxWithOrNull(repository.diaryComparator) ?: return null
        // Duplicates are only merged when the diary id can safely be used as a folder name.
        if (duplicates.size == 1 || diaryId.isBlank() || diaryId in listOf(".", "..") ||
            diaryId.any { it == '/' || it == '\\' || it == '\u0000' }
        ) {
            // A single row or an unusable id returns the preferred row's record as is, with no
            // write or delete.
            return repository.toSyncRecord(diary)
        }
        // sourceVersion keeps the original object so that the identity check before the insert can
        // tell whether a copy was made.
        val sourceVersion = diary
        val database = repository.database
        // Rows with status 3 skip the body check and comment merge but still reach the delete
        // step.
        if (diary.status != 3) {
            val backupDir = database.databaseFile
            // The workspace folder is databaseFile joined with the diary id; it is null when
            // databaseFile is null.
            val safeWorkspace = backupDir?.let { File(it, diaryId) }
            val cloudBackup = safeWorkspace?.let(LocalFileHelper::readBackupBean)
            // The backup is rebuilt with the source row's id, lastUpdateTime and status, so the
            // comparison below differs only in body fields.
            val cloudDraft = cloudBackup?.let { backup ->
                CloudPropertyModel.generateModelByJson(backup.property)
                    ?.generaneteDiary(diaryId, sourceVersion.lastUpdateTime, sourceVersion.status, backup.content)
            }
            // Verification is needed when a workspace exists, the row has a positive
            // lastUpdateTime, and either no backup could be read or hasSameBody finds the bodies
            // different.
            val bodyNeedsVerification = safeWorkspace != null &&
                sourceVersion.lastUpdateTime > 0 &&
                (cloudDraft == null ||
                    !DiarySyncUtils.hasSameBody(DraftBean.fromDiary(cloudDraft), DraftBean.fromDiary(sourceVersion)))
            // The marker text, or blank rich content alongside small content or picture names,
            // means the row's body is not in memory; for example richContent "" with picNames
            // "a.jpg" takes this branch.
            if (bodyNeedsVerification && (
                    sourceVersion.richContent == "__LOCKTIME_CONTENT_NOT_LOADED__" ||
                        sourceVersion.richContent.isBlank() &&
                        (sourceVersion.smallContent.isNotBlank() || sourceVersion.picNames.isNotBlank())
                    )
            ) {
                // checkNotNull throws IllegalStateException without a loader; with one, the
                // unmerged record is returned and no duplicates are deleted.
                checkNotNull(bodyLoader) { "Cannot verify the latest diary body for $diaryId" }
                    .invoke(diaryId)
                return repository.toSyncRecord(diary)
            }
            // Comments of every duplicate row and of the stored comment bundle are merged together.
            var mergedComments = emptyList<DiaryComment>()
            for (duplicate in duplicates) {
                val comments = try {
                    // A blank commentsJson is parsed as "[]" and a null parse result counts as no
                    // comments.
                    CommentImageStore.parseComments(duplicate.commentsJson.ifBlank { "[]" }) ?: emptyList()
                } catch (e: Exception) {
                    // Only JSON, EOF and argument failures are treated as empty; any other
                    // exception aborts the whole call.
                    if (e !is JsonDataException && e !is JsonEncodingException &&
                        e !is EOFException && e !is IllegalArgumentException
                    ) {
                        throw e
                    }
                    emptyList()
                }
                mergedComments = CommentMerger.mergeComments(mergedComments, comments)
            }
            val bundleComments = if (backupDir != null) {
                // The bundle is read only when reviewDir does not throw; a throw there means no
                // bundle comments.
                if (runCatching { CommentImageStore.reviewDir(diaryId, false) }.isSuccess) {
                    try {
                        CommentImageStore.readReviewContent(diaryId)?.comments ?: emptyList()
                    } catch (e: Exception) {
                        if (e !is JsonDataException && e !is JsonEncodingException &&
                            e !is EOFException && e !is IllegalArgumentException
                        ) {
                            throw e
                        }
                        emptyList()
                    }
                } else {
                    emptyList()
                }
            } else {
                emptyList()
            }
            val commentsJson = CommentImageStore.commentsToJson(CommentMerger.mergeComments(mergedComments, bundleComments))
            // A copy is made only when the JSON text differs, and that copy clears commentsRef.
            if (commentsJson != diary.commentsJson) {
                diary = diary.copy(commentsJson = commentsJson, commentsRef = null)
            }
            if (bodyNeedsVerification) {
                // safeWorkspace is non-null here because bodyNeedsVerification requires it.
                val contentFile = File(safeWorkspace, "DiaryContent")
                val richContent = diary.richContent
                val propertyJson = CloudPropertyModel.generateModelJsonByDiary(diary)
                val json = DiaryBackupBean(propertyJson, richContent).generateLocalModelJsonBySelf()
                // The file is not written here; the target, the JSON bytes and the source row's
                // lastUpdateTime are only handed back through resultHolder.
                val cached = CachedFile(
                    contentFile,
                    json.toByteArray(),
                    sourceVersion.lastUpdateTime,
                )
                resultHolder.element = cached
            }
        }
        // Identity comparison: the insert happens only when the comment copy replaced diary.
        if (diary !== sourceVersion) database.diaryDao().insertDiary(diary)
        // requireNotNull throws IllegalArgumentException when the preferred row has no id.
        val id = requireNotNull(sourceVersion.id)
        database.diaryDao().deleteDiaryById(diaryId, id)
        return repository.toSyncRecord(diary)
    }
}
