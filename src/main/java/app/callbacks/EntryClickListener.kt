package app.callbacks

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.toast.ToastHelper
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.editor.style.LocationPickerPanel
import com.lp.diary.time.lock.feature.location.LocationSnapshot
import com.lp.diary.time.lock.feature.location.NamedPlace
import com.lp.diary.time.lock.feature.review.DiaryComment
import com.lp.diary.time.lock.feature.review.saveDiary
import kotlinx.coroutines.launch

/**
 * A click action built as EntryClickListener(captured..., kind); kind selects the branch and the
 * captured values are cast per branch.
 */
class EntryClickListener(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val kind: Int
) : () -> Unit {

    /** Kind 13: deletes [comment] of [diary], then runs [onDone] (comment sheet's delete action). */
    constructor(activity: AppCompatActivity, diary: Diary, comment: DiaryComment, onDone: BoundActionDispatcher?) :
        this(activity, diary, comment, onDone, 13)

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            10 -> {
                // "All matches" row of the location picker: list every place with this name.
                val matches = first as List<NamedPlace>
                val panel = second as LocationPickerPanel
                panel.showChoices(matches, third as LocationSnapshot?)
            }
            12 -> {
                // Comment sheet's copy action: the comment text goes to the clipboard.
                val activity = first as AppCompatActivity
                val comment = fourth as DiaryComment
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("comment", comment.content))
                ToastHelper.showSuccess(activity.getString(R.string.copy_success), false)
            }
            13 -> {
                val activity = first as AppCompatActivity
                activity.lifecycleScope.launch(
                    block = saveDiary(second as Diary, third as DiaryComment, activity, fourth as BoundActionDispatcher?)
                )
            }
            else -> throw IllegalStateException("EntryClickListener kind $kind is not written yet")
        }
    }
}
