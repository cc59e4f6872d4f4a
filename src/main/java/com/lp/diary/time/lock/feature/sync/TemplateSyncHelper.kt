/*
 * Merges the template list stored in the cloud index with the local database templates and
 * republishes the result. syncAll reads the cloud list and loads the local list, pairs items by
 * uuid into TemplateDiffData records and picks a winning side for each pair. From those records it
 * builds the list to publish and writes cloud-won items into the database through
 * applyCloudTemplateToDb. It then saves the list as a root JSON file and publishes it to the
 * index, reporting each stage through ProgressSteps and the optional listener.
 */
package com.lp.diary.time.lock.feature.sync

import android.util.Log
import app.feature.AppBridge
import com.lp.diary.time.lock.data.cloud.CloudTemplate
import com.lp.diary.time.lock.data.cloud.CloudTemplateList
import app.progress2.ProgressListener
import app.progress.ProgressSteps
import app.diary.sync.LocalFileHelper

/**
 * 同步模板信息到云端
 */
object TemplateSyncHelper {

    /**
     * 同步全部模板
     *
     * @param index      云端索引。
     * @param listener   进度监听。
     */
    fun syncAll(
        index: CloudIndexSession,
        listener: ProgressListener?
    ) {
        Log.i("CloudDrive", "${Thread.currentThread().name}:TemplateListSyncHelper syncAll ->")

        // There are four weights, one per reported stage, and they sum to 1; setStepProgress(1f,
        // i) below marks stage i finished.
        val progressSteps = ProgressSteps()
        progressSteps.loadSteps(
            listOf(
                0.4f,  //  1. read cloud index
                0.1f,  //  2. build diff and apply local db
                0.1f,  //  3. write local json
                0.4f   //  4. publish index
            )
        )

        // ── 0. 解析云端模版完整信息 ──────────────────────────────
        val cloudTemplateList = index.requireIndex(CloudIndexParser.templateList).value as CloudTemplateList?
			?: CloudTemplateList()

        // A missing index value gives an empty list, and stage 0 is marked done once that list is
        // in hand.
        progressSteps.setStepProgress(1f, 0)
        listener?.onProgress(progressSteps.weightedProgress())

        // ── 0.5 获取本地数据库的模板列表 ─────────────────────────────────────
        val localTemplateList = if (cloudTemplateList.itemList.isNotEmpty()) {
            // The flag is true only when the cloud list has at least one item.
            CloudTemplateList.generateLocalModelByDB(true)
        } else {
            CloudTemplateList.generateLocalModelByDB(false)
        }

        // ── 1. 比对模板生成 diffList ───────────────────────────────
        // cloudItemMap 用于查找；remainingCloudItemMap 中被匹配的 item 会被移除，剩余即为 ADDED_CLOUD
        val cloudItemMap = cloudTemplateList.itemList.associateBy { it.uuid }
        val remainingCloudItemMap = cloudItemMap.toMutableMap()
        val diffList = mutableListOf<TemplateDiffData>()
        localTemplateList.itemList.forEach { localItem ->
            val cloudItem = cloudItemMap[localItem.uuid]
            // A positive priority means the cloud side wins. For example, cloud time 200 against
            // local 100 gives compareTo > 0. Equal times fall back to comparing the two JSON maps,
            // and zero there means SAME.
            if (cloudItem != null) {
                // 云端有，本地有，计算优先级：先比较更新时间，相同时再比较排序键
                val priority = cloudItem.lastUpdateTime.compareTo(localItem.lastUpdateTime).takeIf { it != 0 }
                    ?: CloudSyncJson.compareJsonValues(
                        CloudSyncJson.toCloudMap(cloudItem),
                        CloudSyncJson.toCloudMap(localItem)
                    )
                // The winning side's deleted state chooses between its DELETED and UPDATED type.
                val diffType = when {
                    priority > 0 -> {
						if (cloudItem.isDeleted()) DiffType.DELETED_CLOUD else DiffType.UPDATED_CLOUD
					}
                    priority < 0 -> {
						if (localItem.isDeleted()) DiffType.DELETED_LOCATION else DiffType.UPDATED_LOCATION
					}
					else -> DiffType.SAME
                }
                diffList += TemplateDiffData(localItem, cloudItem, diffType)
                // 从剩余 map 中移除，剩余的即为云端独有 item
                remainingCloudItemMap.remove(localItem.uuid)
                return@forEach
            }
            // 云端没有，本地有 → ADDED_LOCATION
            diffList += TemplateDiffData(localItem, null, DiffType.ADDED_LOCATION)
        }
        // remainingCloudItemMap 中剩余的为 ADDED_CLOUD
        remainingCloudItemMap.forEach { (_, cloudItem) ->
            diffList += TemplateDiffData(null, cloudItem, DiffType.ADDED_CLOUD)
        }

        val actionsOfApplyDiffItemList = mutableListOf<CloudTemplate>()

        // ── 2. 生成云端列表的条目 ───────────────────────────────────────
        // 按 DiffType 的声明顺序分派：0、2、4 取云端数据，1、3、5、8 取本地数据，6、7 无需操作
        diffList.forEach { diff ->
            val cloudData = diff.cloudData
            val localData = diff.localData
            // Dispatch is by ordinal, so reordering the DiffType constants changes which side each
            // type takes.
            when (diff.diffType.ordinal) {
                0, 2, 4 -> cloudData?.let { actionsOfApplyDiffItemList += it.copy() }
                1, 3, 5, 8 -> localData?.let { actionsOfApplyDiffItemList += it.copy() }
                // Items with ordinals 6 and 7 get no entry, so they are left out of the published
                // list.
                6, 7 -> Unit
                else -> throw NoWhenBranchMatchedException()
            }
        }

        // ── 生成云端列表 ────
        val cloudListToUpdate = CloudTemplateList(
            itemList = actionsOfApplyDiffItemList,
        )

        // ── 3. 本地数据库模板修改：0、2、4 把云端数据写入本地 ─────────────────────────────────────
        diffList.forEach { diff ->
            when (diff.diffType.ordinal) {
                0, 2, 4 -> diff.cloudData?.let {
					applyCloudTemplateToDb(it)
				}
                // Ordinals that take local data leave the database as it is; they reach the cloud
                // only through the published list.
                1, 3, 5, 8, 6, 7 -> Unit
                else -> throw NoWhenBranchMatchedException()
            }
        }
        // Stage 1 covers both the diff and the database writes.
        progressSteps.setStepProgress(1f, 1)
        listener?.onProgress(progressSteps.weightedProgress())

        // ── 4. 写入本地 json 文件 ────
        val cloudTemplateListLocalFile =
            cloudListToUpdate.generateLocalModelJsonBySelf()
                ?: CloudTemplateList.generateLocalModelJson()
        // If serializing the merged list gives null, the JSON from generateLocalModelJson is
        // written instead; the returned name is what publishIndex receives.
        val fileNameLocalCloudTemplateList =
            LocalFileHelper.writeRootFile(
                cloudTemplateListLocalFile, "TemplateList"
            )

        progressSteps.setStepProgress(1f, 2)
        listener?.onProgress(progressSteps.weightedProgress())

        // ── 5. 发布索引 ──────────────────────────────
        index.publishIndex(fileNameLocalCloudTemplateList, CloudIndexParser.templateList.b as String)

        // The last stage is marked only after publishIndex returns.
        progressSteps.setStepProgress(1f, 3)
        listener?.onProgress(progressSteps.weightedProgress())
    }

    /**
     * 把一个云端版本写入本地数据库（有则更新、无则插入）。
     *
     * 只负责数据库表项，不触碰文件系统。
     */
    fun applyCloudTemplateToDb(cloudModelItem: CloudTemplate) {
        val templateDao = AppBridge.getDatabase().templateDao()
        // Only the first row with this uuid is used; any other rows with it stay unchanged.
        val existing = templateDao.getByUuid(cloudModelItem.uuid).firstOrNull()
        if (existing != null) {
            // copy keeps every column not listed here from the existing row. The cloud sortNum is
            // stored as its sortNum.
            templateDao.update(
                existing.copy(
                    templateName = cloudModelItem.templateName,
                    templateDesc = cloudModelItem.templateDesc,
                    templateJson = cloudModelItem.templateJson,
                    sortNum      = cloudModelItem.sortNum,
                    lastUpdateTime     = cloudModelItem.lastUpdateTime,
                    status = cloudModelItem.status,
                )
            )
        } else {
            // With no existing row, the whole row comes from generateTemplateInfo on the cloud
            // item.
            templateDao.insert(cloudModelItem.generateTemplateInfo())
        }
    }
}
