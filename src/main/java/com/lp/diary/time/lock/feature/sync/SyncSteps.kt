package com.lp.diary.time.lock.feature.sync

import app.progress2.ProgressDetail
import app.progress2.ProgressListener

/**
 * The single-index stages a SyncWorker runs (sync types 5, 3, 6 and 7; all of them in a full sync).
 * Each one runs its sync helper on the open index session and reports the helper's progress, with
 * any detail, to [run]'s callback.
 */
internal class StepProgress(private val report: (Float, ProgressDetail?) -> Unit) : ProgressListener {
    override fun onProgress(progress: Float) = report(progress, null)

    override fun onProgressDetail(progress: Float, detail: ProgressDetail) = report(progress, detail)
}

/** Type 5: the profile head info (HeadInfo index). */
object LastSyncWeekStep {
    fun run(session: CloudIndexSession, report: (Float, ProgressDetail?) -> Unit) =
        HeadInfoSyncHelper.syncAll(session, StepProgress(report))
}

/** Type 3: the diary tags (LabTagList index). */
object TagSyncStep {
    fun run(session: CloudIndexSession, report: (Float, ProgressDetail?) -> Unit) =
        LabTagListSyncHelper.syncAll(session, StepProgress(report))
}

/** Type 6: the templates (TemplateList index). */
object DocSyncStep {
    fun run(session: CloudIndexSession, report: (Float, ProgressDetail?) -> Unit) =
        TemplateSyncHelper.syncAll(session, StepProgress(report))
}

/** Type 7: the moods (MoodList index). */
object DocUploadStep {
    fun run(session: CloudIndexSession, report: (Float, ProgressDetail?) -> Unit) =
        MoodListSyncHelper.syncAll(session, StepProgress(report))
}
