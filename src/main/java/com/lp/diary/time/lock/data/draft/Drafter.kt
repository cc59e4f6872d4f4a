/*
 * Keeps the draft of the diary being edited in the database. autoSaveDraft copies the diary's
 * fields and the given rich HTML into a DraftBean, and skips the save if it equals the previous
 * snapshot. Otherwise it stores the snapshot's JSON in diary.draftContent. It then either updates
 * the row by uuid inside a transaction, or calls saveDraftAndFetch, which updates or inserts the
 * row and returns it as stored. The instance keeps the last snapshot and the last stored diary
 * between calls, so calls on one instance are compared with each other.
 */
package com.lp.diary.time.lock.data.draft

import app.feature.AppBridge
import com.lp.diary.time.lock.database.table.Diary
import app.bridge2.DiaryDaoImpl
import app.bridge2.DiaryRepository
import app.diary.content.DiarySyncRepository
import app.diary.util2.DiaryUtils

/**
 * @Describe 保存草稿管理类
 */
@Suppress("DEPRECATION")
class Drafter {


    /**
     * Last snapshot saved. It is only ever replaced and never cleared, so identical content keeps
     * being skipped until something changes.
     */
    private var lastDraftBean: DraftBean? = null

    @Volatile
    private var curEditDiary: Diary? = null

    /**
     * 保存草稿，非强制更新或者diary的id为空时，先保存到本地，然后查询本地后返回
     * @param newDiaryCallBack 创建新diary的回调
     */
    fun autoSaveDraft(
        diary: Diary, richHtmlContent: String,
        forceUpdateDraft: Boolean, newDiaryCallBack: Function1<Any?, Any?>
    ) {
        // Empty content returns before any snapshot is taken, so lastDraftBean and the database
        // row stay as they were.
        if (richHtmlContent.isEmpty()) {
            return
        }
        DiaryUtils.logWarning(SaveTaskQueueManager.TAG, "autoSaveDraft diary bg:${diary.bgId} richHtmlContent:${richHtmlContent}")
        val draftBean = DraftBean(
            diary.title, diary.smallContent, richHtmlContent,
            diary.showTime, diary.globalTextSize, diary.globalTextColor, diary.globalLineSpaceScale, diary.globalTextSpaceScale,
            diary.globalAlignGravity, diary.labIds, diary.weatherIds,
            diary.moodIds, diary.noteBookIds, diary.picNames, diary.bgId, diary.textNum
        )
        //如果两次内容相同，不保存
        if (lastDraftBean == draftBean) {
            DiaryUtils.logWarning(SaveTaskQueueManager.TAG, "说明两次内容相同，不去更新")
            return
        }
        // Stored before the write runs, so if the write throws, the same content will still be
        // skipped on the next call.
        lastDraftBean = draftBean

        val draftContent = draftBean.generateJsonBySelf()
        // The diary passed in is changed in place, so the caller's object also carries the new
        // draft JSON.
        diary.draftContent = draftContent

        // On this update path no row is created and the callback is never invoked. Because the
        // equality check above runs first, even a forced update is skipped when the content is
        // unchanged.
        if (forceUpdateDraft && diary.id != null) {
            DiaryUtils.logWarning(SaveTaskQueueManager.TAG, "要执行更新草稿了 diary.id:${diary.id}")
            DiaryUtils.logWarning(SaveTaskQueueManager.TAG, "要执行更新草稿了 diary:${diary}")
            //diary的id为空时，用当前编辑的diary的id重新设置
            if (diary.id == null) {
                diary.id = curEditDiary?.id
                DiaryUtils.logWarning(SaveTaskQueueManager.TAG, "要执行更新草稿了 diary id重新被设置:${diary.id}")
            }
            // The lookup and the update run in one transaction. The lookup result is used only to
            // read sync metadata, and the update is keyed by uuid either way.
            AppBridge.getDatabase().runInTransaction(Runnable {
                val matchDiary = DiaryRepository.findDiaryByUuid(
                    AppBridge.getDatabase().diaryDao(),
                    diary.uuid
                ).firstOrNull()
                //云同步交互
                if (matchDiary != null) {
                    DiarySyncRepository.getInstance().metadataOf(matchDiary.uuid)
                }
                (AppBridge.getDatabase().diaryDao() as DiaryDaoImpl).updateDiaryText(diary.uuid, draftContent)
            })
            DiaryUtils.logWarning(SaveTaskQueueManager.TAG, "执行更新草稿结束")
        } else {
            val database = AppBridge.getDatabase()
            val diaryDao = database.diaryDao()
            // saveDraftAndFetch returns a row both for an existing diary and for a newly inserted
            // one, so the callback below can fire in either case.
            val newSaveDiary: Diary? = database.runInTransaction(java.util.concurrent.Callable<Diary?> {
                saveDraftAndFetch(diaryDao, diary, draftContent)
            })
            if (newSaveDiary != null) {
                curEditDiary = newSaveDiary
                newDiaryCallBack.invoke(newSaveDiary)
            }

        }
    }

    companion object {
        /**
         * Stores [draftContent] as the draft of [diary]: an existing row gets it (after the cloud sync
         * record is read); otherwise the diary is inserted. Returns the row as stored.
         */
        @JvmStatic
        fun saveDraftAndFetch(diaryDao: app.bridge2.DiaryDao, diary: Diary, draftContent: String): Diary? {
            return run {
                val matchDiary = DiaryRepository.findDiaryByUuid(
                    diaryDao,
                    diary.uuid
                ).firstOrNull()
                if (matchDiary != null) {
                    //云同步交互
                    DiarySyncRepository.getInstance().metadataOf(matchDiary.uuid)
                    (diaryDao as DiaryDaoImpl).updateDiaryText(diary.uuid, draftContent)
                    // Returns the row read before the update with only draftContent replaced,
                    // rather than reading the row again.
                    matchDiary.copy(draftContent = draftContent)
                } else {
                    // 说明db中还没有这个diary，先插入再查询
                    // lastUpdateTime stays 0 until the diary is saved: the sync takes no such row
                    // without its DiaryContent file (DiarySyncRepository.toDiarySyncRecord).
                    val newDiary = diary.copy(createTime = System.currentTimeMillis(), lastUpdateTime = 0L)
                    (diaryDao as DiaryDaoImpl).insertDiary(newDiary)
                    // May return null if the inserted row cannot be found by uuid; in that case
                    // autoSaveDraft skips its callback.
                    DiaryRepository.findDiaryByUuid(
                        diaryDao,
                        diary.uuid
                    ).firstOrNull()
            }
            }
        }
    }
}
