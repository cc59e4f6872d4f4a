/*
 * Reconciles every diary id known locally or in the session's cloud index, one id at a time in
 * sorted order. For each id it merges the two records, transfers data according to a computed
 * DiffType, and then saves the result locally or applies a deletion. Each outcome goes into a copy
 * of the cloud map. Per-diary failures are recorded and the previous cloud entry is kept, while
 * cancellation, auth, space and request-limit errors abort the whole run. Afterwards it strips
 * references to deleted places and excluded notebooks, publishes the merged list, and deletes root
 * files still owned only by tombstones.
 */
package com.lp.diary.time.lock.feature.sync

import android.util.Log
import com.google.android.gms.internal.measurement.w1_2
import com.lp.common.cloud.data.error.CloudAuthInvalidException
import com.lp.common.cloud.data.error.CloudSpaceLimitException
import com.lp.common.cloud.data.error.JianguoyunReqLimitException
import com.lp.diary.time.lock.data.cloud.CloudDataError
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import com.lp.diary.time.lock.data.cloud.CloudSyncInfoList
import com.lp.diary.time.lock.feature.location.LocationRepository
import app.data.SyncErrorRecorder
import kotlinx.coroutines.runBlocking
import app.progress2.ProgressListener
import app.diary.content.DiarySyncRepository
import app.diary.sync.LocalFileHelper
import transfer.DiaryTransferProgress
import java.util.Locale
import java.util.concurrent.CancellationException

// Merges the local diary records with the cloud index of the session and removes payloads left by tombstones.
object DiarySyncReconciler {

    fun reconcile(
        targetDiaryIds: Set<String>?,
        errors: SyncErrorRecorder,
        progressListener: ProgressListener,
        session: CloudIndexSession
    ) {
        // requireNotNull throws if the session has no state holder; the notebook and location
        // publish on the next line runs before the loaded check.
        val stateHolder = requireNotNull(session.stateHolder)
        val repository = DiarySyncRepository.getInstance()
        CloudSyncScheduler.publishNotebooksAndLocations(session)
        check(stateHolder.loaded)
        if (!stateHolder.legacyMode) {
            // Writes the sync info list, marking it "ready" only when the layout is already ready
            // and "migrating" otherwise.
            stateHolder.writeSyncInfoList(if (stateHolder.layoutStatus == "ready") "ready" else "migrating")
            if (stateHolder.hasLegacyIndex) {
                // A fresh session over a fresh listing sees the index just written.
                CloudDriveManager.reCacheAllList()
                // The reload session checks the outer session's ensureActive, so cancelling the
                // outer session also stops the reload. It shares the outer index cache.
                val reloadSession = CloudDriveManager.createIndexSession { session.ensureActive() }
                reloadSession.indexCache = session.indexCache
                val loaded = reloadSession.prepareIndex(CloudIndexParser.syncInfoList, true)
                // Only candidates whose CloudSyncInfoList has no layout are merged as legacy
                // entries.
                stateHolder.mergeLegacyCandidates(
                    loaded.candidates.filter { (it.value as CloudSyncInfoList).layout == null }
                )
            }
        }

        val missingTargetNotebooks = mutableSetOf<String>()
        // When a save is needed, only the target ids are loaded. The callback collects ids whose
        // notebook data could not be resolved, and those ids are reported as errors instead of
        // being merged.
        val localDiaries = repository.loadRecords(if (stateHolder.needsSave) targetDiaryIds else null) {
            missingTargetNotebooks.add(it)
        }
        val localDiaryMap = localDiaries.associateBy { it.id }
        val cloudDiaryList = stateHolder.records
        val cloudDiaryMap = cloudDiaryList.associateBy { it.id }
        // A targeted save only walks the loaded local ids, so cloud-only diaries are left as they
        // are in the map. Otherwise the union of both key sets is walked.
        val allKeys = if (targetDiaryIds != null && stateHolder.needsSave) localDiaryMap.keys else localDiaryMap.keys + cloudDiaryMap.keys
        val newCloudDiaryMap = cloudDiaryMap.toMutableMap()
        // Sorting gives a stable order, so the index used for progress and transfer reporting is
        // repeatable.
        allKeys.sortedWith(compareBy<String> { it }).forEachIndexed { index, id ->
            session.ensureActive()
            val localDiary = localDiaryMap[id]
            var cloudDiary = cloudDiaryMap[id]
            if (missingTargetNotebooks.contains(id)) {
                errors.record(
                    CloudDataError.CloudDiaryPropertyJsonParserException(),
                    DiaryDiffData(localDiary?.toLegacy(), cloudDiary?.toLegacy(), DiffType.UPDATED_LOCATION)
                )
            } else {
                var merged = when {
                    // Every key comes from one of the two maps, so when there is no local record
                    // the cloud record must exist.
                    localDiary == null -> requireNotNull(cloudDiary)
                    cloudDiary == null -> localDiary
                    else -> DiarySyncBuckets.reconcile(localDiary, cloudDiary)
                }
                // A missing local record counts as existing here, so only local-backed ids depend
                // on the diary directory check.
                val isLocalDiaryExist = localDiary == null || LocalFileHelper.diaryDirectoryExists(id)
                var diffType = w1_2.i(localDiary, cloudDiary, isLocalDiaryExist)
                var diffData = DiaryDiffData(localDiary?.toLegacy(), cloudDiary?.toLegacy(), diffType)
                var bodyUpdatedAt: Long? = null
                try {
                    // Status 3 marks a deleted (tombstoned) diary
                    if (merged.metadata.status == 3 && merged.metadata.updatedAt < merged.bodyUpdatedAt) {
                        // Throwing here sends the id to the catch block. bodyUpdatedAt is still
                        // null there, so the old cloud entry is kept unchanged. For example, a
                        // deletion at 100 and a body saved at 200 leave the record untouched.
                        throw IllegalStateException("Deletion is older than the saved body; retain payloads until its owning device resolves the record")
                    }
                    // A live local diary without a directory is checked for a body through the
                    // repository, and the diff type and diff data are recomputed from that result.
                    if (localDiary != null && merged.metadata.status != 3 && !LocalFileHelper.diaryDirectoryExists(id)) {
                        val hasLocalBody = runBlocking { repository.checkLocalBody(localDiary, id) }
                        diffType = w1_2.i(localDiary, cloudDiary, hasLocalBody)
                        diffData = DiaryDiffData(localDiary.toLegacy(), cloudDiary?.toLegacy(), diffType)
                    }
                    val cloudBeforeTransfer = cloudDiary
                    // A cloud entry that is not hydrated, is at least as new as the local one, and
                    // needs a location update has its metadata read before the transfer uses it.
                    if (cloudBeforeTransfer != null && !cloudBeforeTransfer.metadata.isHydrated() && localDiary != null &&
                        cloudBeforeTransfer.metadata.updatedAt >= localDiary.metadata.updatedAt &&
                        diffType == DiffType.UPDATED_LOCATION
                    ) {
                        cloudDiary = CloudSyncOperator.readLegacyMetadata(cloudBeforeTransfer)
                    }
                    val transferProgress = DiaryTransferProgress(index, progressListener, allKeys, diffData)
                    // Only the four added and updated types move data; any other diff type skips
                    // the transfer.
                    when (diffType) {
                        DiffType.ADDED_CLOUD, DiffType.UPDATED_CLOUD, DiffType.ADDED_LOCATION, DiffType.UPDATED_LOCATION -> {
                            transferProgress.update(0f, null)
                            CloudSyncOperator.syncByDiffType(diffData, transferProgress, cloudDiary, cloudDiary?.toLegacy())
                        }
                        else -> Unit
                    }
                    // This is set only after the transfer succeeds, so a later failure keeps the
                    // merged body time in the fallback entry.
                    bodyUpdatedAt = merged.bodyUpdatedAt
                    if (merged.metadata.status != 3) {
                        // The local metadata is re-read after the transfer, because the transfer
                        // may have changed it. The freshness comparison uses this re-read value.
                        val savedLocal = requireNotNull(repository.metadataOf(id))
                        val cloudBeforeSave = cloudDiary
                        if (cloudBeforeSave != null && !cloudBeforeSave.metadata.isHydrated() &&
                            cloudBeforeSave.metadata.updatedAt >= savedLocal.metadata.updatedAt
                        ) {
                            cloudDiary = DiarySyncRepository.getFile(cloudBeforeSave)
                        }
                        val saved = runBlocking { repository.applyCloudDiary(session, stateHolder, id, cloudDiary) }
                        // The saved record replaces the merge result but keeps the merged
                        // bodyUpdatedAt.
                        merged = saved.copy(bodyUpdatedAt = merged.bodyUpdatedAt)
                    } else {
                        // A tombstone that is not hydrated loses all its tag, weather, mood,
                        // notebook and place references before the deletion is applied.
                        if (!merged.metadata.isHydrated()) {
                            val metadata = merged.metadata
                            merged = merged.copy(
                                metadata = metadata.copy(
                                    tagIds = emptyList(),
                                    weatherIds = emptyList(),
                                    moodIds = emptyList(),
                                    notebookIds = emptyList(),
                                    placeIds = emptyList(),
                                )
                            )
                        }
                        merged = runBlocking { repository.applyDeletion(id, merged) }
                    }
                    newCloudDiaryMap[id] = merged
                    // Comment references are refreshed only for ids that finished without an
                    // exception.
                    stateHolder.knownComments[id] = stateHolder.collectCommentRefs(id)
                } catch (e: Exception) {
                    // Errors wrapped in DiaryReviewSyncException are classified by their inner
                    // cause, but the wrapper itself is what gets rethrown or recorded.
                    val originalError = (e as? DiaryReviewSyncException)?.originalError ?: e
                    if (originalError is CancellationException ||
                        originalError is InterruptedException ||
                        originalError is CloudAuthInvalidException ||
                        originalError is CloudSpaceLimitException
                    ) {
                        throw e
                    }
                    // Request-limit errors also end the whole reconcile instead of being recorded
                    // per diary.
                    if (JianguoyunReqLimitException.isReqLimit(originalError)) {
                        throw e
                    }
                    errors.record(e, diffData)
                    // On failure, the id falls back to its previous cloud entry. A local-only
                    // diary is dropped from the new map, so a failed upload never shows up in the
                    // index.
                    val localCloudDiary = cloudDiaryMap[id]
                    if (localCloudDiary != null) {
                        newCloudDiaryMap[id] = localCloudDiary.copy(
                            bodyUpdatedAt = bodyUpdatedAt ?: localCloudDiary.bodyUpdatedAt
                        )
                    } else {
                        newCloudDiaryMap.remove(id)
                    }
                }
            }
            // For example, with 4 keys, finishing index 1 reports (1+1)/4 = 0.5. maxOf keeps the
            // divisor at least 1.
            progressListener.onProgress((index + 1f) / maxOf(allKeys.size, 1))
        }
        session.reportFinalization(CloudIndexSession.FinalizationStage.PREPARING, 0, 0)
        // Publishes a second time after the loop; the returned keys mark notebooks that merged
        // diaries must no longer reference.
        val excludedNotebookKeys = CloudSyncScheduler.publishNotebooksAndLocations(session)
        val places = locator.ServiceLocator.locationRepository().exportArchive().places
        val deletedPlaceIds = places.filter { it.isDeleted }.map { it.placeUuid }.toSet()
        val mergedDiaryItems = newCloudDiaryMap.values.map {
            val metadata = it.metadata
            // Null reference lists stay null; only the listed ids are filtered.
            val placeIds = it.metadata.placeIds?.filter { placeId -> placeId !in deletedPlaceIds }
            val notebookIds = it.metadata.notebookIds?.filter { notebookId -> notebookId !in excludedNotebookKeys }
            it.copy(metadata = metadata.copy(notebookIds = notebookIds, placeIds = placeIds))
        }
        stateHolder.publish(mergedDiaryItems)
        // This is the complement of the guard at the start of the loop: only tombstones at least
        // as new as their body are cleaned up.
        val deletedDiaries = mergedDiaryItems.filter { diary ->
            diary.metadata.status == 3 && diary.metadata.updatedAt >= diary.bodyUpdatedAt
        }
        if (deletedDiaries.isNotEmpty()) {
            val records = CloudDriveManager.getRootIndexFiles()
            val rootFileNames = records.map { it.name }
            // Ids that are still live, or tombstoned but older than their body, protect their
            // 8-character prefix from cleanup.
            val liveShortIds = mergedDiaryItems
                .filterNot { it.metadata.status == 3 && it.bodyUpdatedAt <= it.metadata.updatedAt }
                .map { it.id.take(8) }
                .toSet()
            val liveShortIdsLower = liveShortIds.map { it.lowercase(Locale.ROOT) }.toSet()
            // Name prefixes of payloads that only tombstoned diaries still own
            val payloadPrefixes = deletedDiaries.flatMap { diary ->
                buildList {
                    // The D_ prefix is compared case-sensitively, while the Review_ prefix is
                    // compared in lowercase.
                    if (diary.id.take(8) !in liveShortIds) {
                        add("D_" + diary.id.take(8))
                    }
                    val shortIdLower = diary.id.take(8).lowercase(Locale.ROOT)
                    if (shortIdLower !in liveShortIdsLower) {
                        add("Review_" + shortIdLower)
                    }
                }
            }
            // For example, id ab12cd34-… yields D_ab12cd34 and Review_ab12cd34, which match
            // D_ab12cd34-x, C_D_ab12cd34-x and C_Review_ab12cd34_x.
            val stalePayloadNames = rootFileNames.filter { name ->
                payloadPrefixes.any { prefix ->
                    name.startsWith("$prefix-") || name.startsWith("C_$prefix-") || name.startsWith("C_${prefix}_")
                }
            }.toSet()
            // Folders are skipped even when their names match a prefix.
            records.filter { !it.isFolder && it.name in stalePayloadNames }.forEach { file ->
                try {
                    CloudDriveManager.deleteIndexFile(file)
                } catch (e: Exception) {
                    if (e is CancellationException || e is InterruptedException) {
                        throw e
                    }
                    // Any other deletion failure is logged and skipped, so the remaining files are
                    // still processed.
                    val message = "Tombstone payload cleanup failed: ${file.name}"
                    Log.e(
                        "CloudDrive",
                        "${Thread.currentThread().name}:$message localizedMessage:${e.localizedMessage}"
                    )
                }
            }
            // Runs for every cleaned tombstone, even if some file deletions above failed.
            deletedDiaries.forEach { CloudDriveManager.deleteTargetFolderInRootIfCacheExist(it.id) }
        }
        progressListener.onProgress(1f)
    }
}
