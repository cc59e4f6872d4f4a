/*
 * Reloads an existing diary by id into the editor. Records for its uuid are loaded and the diary
 * is read back. The work stops if the diary is gone or the editor's tag no longer matches its
 * uuid. It then takes the draft's rich content when a draft bean exists, or else the local file,
 * and passes that content to convertDetailCoroutine on the main thread.
 */
package app.diary.sync

import app.bridge2.DiaryRepository
import app.diary.content.DiarySyncUtils
import app.diary.util2.DiaryUtils
import app.feature.AppBridge
import app.ad.EditorLambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DiaryDraftSaver.restoreDraft(
    scope: CoroutineScope,
    diaryId: Int,
    onResume: EditorLambda
) {
    val diary = DiaryRepository.findDiary(AppBridge.getDatabase().diaryDao(), diaryId)
    diary?.let { DiarySyncUtils.repository.loadRecords(setOf(it.uuid), null) }

    // The diary is read again after loadRecords instead of reusing the first lookup.
    currentDiary = DiaryRepository.findDiary(AppBridge.getDatabase().diaryDao(), diaryId)
    val currentNonNullDiary = currentDiary ?: return

    // The editor may already show another diary
    if (!editorView.matchesTag(currentNonNullDiary.uuid)) return

    val newUuid = currentNonNullDiary.uuid
    draftUuid = newUuid
    vm.updateUuid(newUuid)

    // This snapshot is taken before the same object is passed to refreshDiaryByDraftInfo.
    originalDiary = currentNonNullDiary.copy()

    DiaryUtils.logWarning("SaveTaskQueueManager", "restoreData curEditDiary:$currentNonNullDiary")
    LocalFileHelper.ensureDiaryRoot(draftUuid)

    var diaryContent = ""

    val draftBean = currentNonNullDiary.generateDraftBean()
    if (draftBean != null) {
        diaryContent = draftBean.richContent
        draftBean.refreshDiaryByDraftInfo(currentNonNullDiary)
        DiaryUtils.logWarning("SaveTaskQueueManager", "restoreData 有草稿 refreshDiaryByDraftInfo:$currentNonNullDiary")
    } else {
        DiaryUtils.logWarning("SaveTaskQueueManager", "restoreData 没有草稿")
        diaryContent = LocalFileHelper.loadDiaryContent(currentNonNullDiary, currentNonNullDiary.uuid)
    }

    lastChangeTime = System.currentTimeMillis()
    // The tag is checked again because the lookups and file reads above happen between the two
    // checks.
    if (editorView.matchesTag(currentNonNullDiary.uuid)) {
        withContext(Dispatchers.Main) {
            // The content travels in the ref that convertDetailCoroutine saves with the diary.
            convertDetailCoroutine(this, this@restoreDraft, currentNonNullDiary, Ref.ObjectRef<String>().also { it.element = diaryContent }, onResume)
        }
    }
}
