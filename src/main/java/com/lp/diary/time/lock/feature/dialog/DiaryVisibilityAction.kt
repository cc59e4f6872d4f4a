/*
 * Sets a diary's public or private flag by id, queues a cloud sync for it when auto backup is
 * ready, and confirms with a toast. Mode 0 means public and any other value means private.
 */
package com.lp.diary.time.lock.feature.dialog

import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler
import app.feature.AppBridge
import kotlin.Unit
import app.bridge2.DiaryRepository
import app.diary.content.DiarySyncRepository
import app.diary.content.DiarySyncUtils
import app.toast.ToastHelper

class DiaryVisibilityAction(
    val diaryId: Int,
    val mode: Int,
) : Function0<Any?> {

    override fun invoke(): Any? {
        LockTimeApplication.instance
        val dao = DiaryRepository.findById(AppBridge.getDatabase().diaryDao(), diaryId)
        if (dao != null) {
            val syncRepository = DiarySyncRepository.getInstance()
            // The flag is stored by uuid, not by the numeric id used for the lookup.
            syncRepository.setDiaryFlag(dao.uuid, mode == 0)
            val uuid = dao.uuid
            val isLoggedIn = CloudSyncScheduler.isAutoBackupReady()
            val tag = com.tencent.mm.opensdk.modelbiz.a_2.j(System.currentTimeMillis(), "diary_save_")
            if (isLoggedIn) {
                // Queues the single uuid, and when auto backup is not ready nothing is queued.
                CloudSyncScheduler.enqueueSyncWork(2, arrayOf(uuid), tag)
            }
        }
        if (mode == 0) {
            ToastHelper.showSuccess(androidx.work.impl.model.f.k(R.string.diary_set_public), false)
        } else {
            ToastHelper.showSuccess(androidx.work.impl.model.f.k(R.string.diary_set_private), false)
        }
        return Unit
    }
}
