/*
 * Reconciles the cloud tag list with the local tag list by uuid, then writes the merged list back
 * to the cloud. syncAll reads the cloud index from the session and classifies every tag into a
 * LabTagDiffData. It builds the merged list from those diffs, applies cloud-winning diffs locally
 * through saveLabTag, writes the merged JSON to a file and publishes it. After each of its four
 * phases it reports weighted progress to the optional listener. requireIndex is called before
 * publishIndex, so the session's current index is read before it is replaced.
 */
package com.lp.diary.time.lock.feature.sync

import android.util.Log
import app.progress.ProgressSteps
import app.progress2.ProgressListener
import app.diary.sync.LocalFileHelper
import app.bridge2.EntryDao
import app.feature.AppBridge
import app.diary.model.TagLab
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.data.cloud.CloudLabTag
import com.lp.diary.time.lock.data.cloud.CloudLabTagList
import java.io.File

object LabTagListSyncHelper {

    fun syncAll(session: CloudIndexSession, listener: ProgressListener?) {
        Log.i(
            "CloudDrive",
            "${Thread.currentThread().name}:LabTagListSyncHelper syncAll ->"
        )

        // The weights are for the fetch, diff-and-save, write and upload phases; they sum to 1.0,
        // so each value is that phase's share of the whole.
        val progressSteps: ProgressSteps =
            ProgressSteps()
        progressSteps.loadSteps(
            listOf(*arrayOf(
                    0.4f,
                    0.1f,
                    0.1f,
                    0.4f
                ))
        )

        // A missing or null cloud value becomes an empty list, so on a first sync every local tag
        // is classified ADDED_LOCATION and nothing is saved locally.
        val cloudLabTagList =
            session.requireIndex(CloudIndexParser.labTagList).value as CloudLabTagList?
                ?: CloudLabTagList()
        progressSteps.setStepProgress(1.0f, 0)
        listener?.onProgress(progressSteps.weightedProgress())

        // The local side is built in the same CloudLabTag shape as the cloud side, so both can be
        // compared through the same time and JSON checks.
        val localCloudLabTagList: CloudLabTagList =
            CloudLabTagList.generateLocalModelByDB()
        //进行对比
        val cloudLabTagDiffDataList: MutableList<LabTagDiffData> =
            ArrayList()
        val cloudTagLabList: List<CloudLabTag> =
            cloudLabTagList.tagLabList
        // Cloud tags are indexed by uuid; if two cloud tags share a uuid, put keeps the later one,
        // and LinkedHashMap keeps cloud order.
        val cloudUuidAndCloudTagLabMap: MutableMap<String, CloudLabTag> =
            LinkedHashMap()
        cloudTagLabList.forEach {
            cloudUuidAndCloudTagLabMap.put(it.uuid, it)
        }
        // This is a working copy: each matched uuid is removed below, so the entries left
        // afterwards are the cloud-only tags.
        val needRemoteCloudTagLabMap: MutableMap<String, CloudLabTag> =
            LinkedHashMap()
        needRemoteCloudTagLabMap.putAll(cloudUuidAndCloudTagLabMap) //动态数据
        val localLabTagList: List<CloudLabTag> =
            localCloudLabTagList.tagLabList
        localLabTagList.forEach { localLabTag ->
            val cloudLabTag: CloudLabTag? =
                cloudUuidAndCloudTagLabMap.get(localLabTag.uuid)
            if (cloudLabTag != null) {
                // The newer lastUpdateTime wins, and the JSON content comparison breaks the tie
                // only when both times are equal, where zero means SAME. Example: cloud 200 and
                // local 100 give a positive compare, so the cloud copy is taken.
                val timeCompare: Int? =
                    if (cloudLabTag.lastUpdateTime == localLabTag.lastUpdateTime) null else cloudLabTag.lastUpdateTime.compareTo(
                        localLabTag.lastUpdateTime
                    )
                val compare = timeCompare
                    ?: CloudSyncJson.compareJsonValues(
                        CloudSyncJson.toCloudMap(cloudLabTag),
                        CloudSyncJson.toCloudMap(localLabTag)
                    )

                // The cloud side wins here. A deleted cloud tag becomes DELETED_CLOUD, but both
                // kinds copy the cloud tag into the merged list and save it to the database.
                if (compare > 0) { //说明云端的数据被修改了
                    if (cloudLabTag.isDeleted()) {
                        cloudLabTagDiffDataList.add(
                            LabTagDiffData(
                                localLabTag,
                                cloudLabTag,
                                DiffType.DELETED_CLOUD
                            )
                        )
                    } else {
                        cloudLabTagDiffDataList.add(
                            LabTagDiffData(
                                localLabTag,
                                cloudLabTag,
                                DiffType.UPDATED_CLOUD
                            )
                        )
                    }
                } else if (compare < 0) { //说明本地数据被修改了
                    // The local side wins here. Both kinds keep the local tag in the merged list
                    // and leave the database untouched, so the change reaches the cloud only
                    // through the upload.
                    if (localLabTag.isDeleted()) {
                        cloudLabTagDiffDataList.add(
                            LabTagDiffData(
                                localLabTag,
                                cloudLabTag,
                                DiffType.DELETED_LOCATION
                            )
                        )
                    } else {
                        cloudLabTagDiffDataList.add(
                            LabTagDiffData(
                                localLabTag,
                                cloudLabTag,
                                DiffType.UPDATED_LOCATION
                            )
                        )
                    }
                } else {  //说明没有变化
                    // Identical tags keep the local copy and need no database write.
                    cloudLabTagDiffDataList.add(
                        LabTagDiffData(localLabTag, cloudLabTag, DiffType.SAME)
                    )
                }

                // Removing the uuid marks the cloud tag as matched. remove returns null only when
                // an earlier local tag with the same uuid already removed it. In that case this
                // local tag is also recorded as ADDED_LOCATION, next to the diff added above.
                if (needRemoteCloudTagLabMap.remove(localLabTag.uuid) == null) {
                    cloudLabTagDiffDataList.add(
                        LabTagDiffData(
                            localLabTag,
                            null,
                            DiffType.ADDED_LOCATION
                        )
                    )
                }
            } else {
                // When no cloud tag has this uuid, the local tag is kept as newly added locally.
                cloudLabTagDiffDataList.add(
                    LabTagDiffData(
                        localLabTag,
                        null,
                        DiffType.ADDED_LOCATION
                    )
                )
            }
        }
        // These are the cloud tags that no local tag matched; the save phase writes them into the
        // local database.
        needRemoteCloudTagLabMap.entries.forEach {
            val uuid: String = it.key
            val cloudTagLab: CloudLabTag? = it.value
            cloudLabTagDiffDataList.add(
                LabTagDiffData(
                    null,
                    cloudTagLab,
                    DiffType.ADDED_CLOUD
                )
            )
        }

        //合并阶段
        val newLabTagList: MutableList<CloudLabTag> = ArrayList()
        //        合并时*
        cloudLabTagDiffDataList.forEach {
            val diffType: DiffType = it.diffType
            val cloudTagLab: CloudLabTag? = it.cloudData
            val localTagLab: CloudLabTag? = it.localData
            // Every diff except TRASH_* adds one copy, so deleted tags stay in the merged list
            // with their status instead of disappearing.
            when (diffType) {
                DiffType.DELETED_CLOUD,
                DiffType.UPDATED_CLOUD -> {
                    if (cloudTagLab != null) {
                        newLabTagList.add(cloudTagLab.copy())
                    }
                }

                DiffType.DELETED_LOCATION,
                DiffType.UPDATED_LOCATION -> {
                    if (localTagLab != null) {
                        newLabTagList.add(localTagLab.copy())
                    }
                }

                DiffType.ADDED_CLOUD -> {
                    if (cloudTagLab != null) {
                        newLabTagList.add(cloudTagLab.copy())
                    }
                }

                DiffType.ADDED_LOCATION -> {
                    if (localTagLab != null) {
                        newLabTagList.add(localTagLab.copy())
                    }
                }

                DiffType.TRASH_CLOUD -> {
                }

                DiffType.TRASH_LOCATION -> {
                }

                DiffType.SAME -> {
                    if (localTagLab != null) {
                        newLabTagList.add(localTagLab.copy())
                    }
                }
            }
        }

        // The merged list follows the diff list's order: local tags in local order, then
        // cloud-only tags in cloud order.
        val newCloudLabTagList: CloudLabTagList =
            CloudLabTagList(newLabTagList)
        //        保存阶段*
        cloudLabTagDiffDataList.forEach {
            val diffType = it.diffType
            val cloudTagLab = it.cloudData
            // Only the cloud-winning kinds DELETED_CLOUD, UPDATED_CLOUD and ADDED_CLOUD write to
            // the database. Deleted tags are saved with their status rather than removed.
            when (diffType) {
                DiffType.DELETED_CLOUD,
                DiffType.UPDATED_CLOUD -> {
                    if (cloudTagLab != null) {
                        saveLabTag(cloudTagLab)
                    }
                }

                DiffType.DELETED_LOCATION,
                DiffType.UPDATED_LOCATION -> {
                }

                DiffType.ADDED_CLOUD -> {
                    if (cloudTagLab != null) {
                        saveLabTag(cloudTagLab)
                    }
                }

                DiffType.ADDED_LOCATION -> {
                }

                DiffType.TRASH_CLOUD -> {
                }

                DiffType.TRASH_LOCATION -> {
                }

                DiffType.SAME -> {
                }
            }
        }
        // Diffing, merging and saving together count as step 1.
        progressSteps.setStepProgress(1.0f, 1)
        listener?.onProgress(progressSteps.weightedProgress())

        //重写阶段
        // 持久化
        val jsonStr = newCloudLabTagList.generateLocalModelJsonBySelf()
        // The merged list is written to a root file named LabTagList. When
        // generateLocalModelJsonBySelf returns null, the companion generateLocalModelJson output
        // is written instead.
        val file2Upload: File = LocalFileHelper.writeRootFile(
            jsonStr ?: CloudLabTagList.generateLocalModelJson(),
            "LabTagList"
        )
        progressSteps.setStepProgress(1.0f, 2)
        listener?.onProgress(progressSteps.weightedProgress())


        //上传阶段
        session.publishIndex(file2Upload, CloudIndexParser.labTagList.b as String)
        // This is reached only after publishIndex returns. The save-phase database writes are done
        // before the upload, so an exception from publishing leaves them in place.
        progressSteps.setStepProgress(1.0f, 3)
        listener?.onProgress(progressSteps.weightedProgress())

    }

    /**
     * Upserts one cloud tag by uuid. The first matching row is copied with the cloud name,
     * sortNum, lastUpdateTime and status, and its other fields are kept; with no match, a new row
     * from generateLabTag is inserted.
     */
    fun saveLabTag(cloudTag: CloudLabTag) {
        //进行存储，这里的存储方式分为更新与插入
        val application: LockTimeApplication = LockTimeApplication.instance!!
        val dataAccess: EntryDao = AppBridge.getDatabase().entryDao()
        val tagLab: TagLab?
        val byCloudId: List<TagLab?> =
            dataAccess.findByUuid(cloudTag.uuid)
        // If several rows share the uuid, only the first is updated.
        tagLab = byCloudId.firstOrNull()
        if (tagLab != null) {
            val newTagLab: TagLab = tagLab.copy(
                name = cloudTag.name,
                sortNum = cloudTag.sortNum,
                lastUpdateTime = cloudTag.lastUpdateTime,
                status = cloudTag.status
            )
            dataAccess.update(newTagLab)
        } else {
            val newTagLab: TagLab =
                cloudTag.generateLabTag()
            dataAccess.insert(newTagLab)
        }
    }
}
