package androidx.appcompat.app

import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.review.DiaryComment
import com.lp.diary.time.lock.feature.backup.GoogleDriveSyncLauncher
import com.lp.diary.time.lock.feature.dialog.DeleteOrEditDiaryAction
import com.lp.diary.time.lock.feature.review.FooterActionListener
import com.lp.diary.time.lock.feature.summary.SummaryActivity
import dialogs.JsonlLineReader

/**
 * The app's own tagged helper (not an AppCompat class). [b] is the captured object:
 * 12 = GoogleDriveSyncLauncher (cloud-sync progress dialog callback), 13 = HomeActivity (bottom bar
 * delegate), 15 = SummaryActivity (export progress dialog callback), 25 = TimelinePreviewHolder
 * (footer listener of the preview card).
 */
class y_2(val a: Int, val b: Any?) : JsonlLineReader, FooterActionListener {

    override fun doPositive(observerId: String?) {
        // The dialog dismisses itself after the callback: forget the reference held by its owner.
        when (a) {
            12 -> (b as GoogleDriveSyncLauncher).progressDialog = null
            15 -> (b as SummaryActivity).loadingDialog = null
        }
    }

    override fun doNegative(observerId: String?) {
        doPositive(observerId)
    }

    override fun onCommentLongPress(diary: Diary, comment: DiaryComment, container: android.widget.LinearLayout) {}

    /** Tag 25: the card's Delete asks before the entry goes to the recycle bin (DeleteOrEditDiaryAction, mode 0). */
    override fun onDiaryDelete(diary: Diary) {
        val activity = app.callbacks2.Closeables.findActivity((b as app.timeline.ui.TimelinePreviewHolder).rootView.context)
        DeleteOrEditDiaryAction(activity as AppCompatActivity, diary.id ?: return, 0).invoke()
    }

    override fun onDiaryShare(diary: Diary) {}

    override fun onDiaryOpen(diary: Diary) {}
}
