/*
 * Adds one tag ID to the editor's underscore-joined tag string when that ID's database record has
 * status 1, then re-renders the tag layout. The record is checked on the IO dispatcher, and the
 * editor is only touched afterwards.
 */
package app.ad


import app.common2.ValueProvider

import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext


internal class ApplyAutoTagsTask(private val activity: DiaryEditorActivity, private val tagId: String) {

    suspend fun run() {
        val shouldApply = withContext(Dispatchers.IO) {
            RecordActiveCheck(tagId).run()
        }
        if (shouldApply) {
            // The IO check can outlive the activity, so nothing is changed once it is finishing or
            // destroyed.
            if (!activity.isFinishing && !activity.isDestroyed) {
                val tagModel = activity.viewModel.saveTracker
                val existingTags = ValueProvider.parseTagIds(tagModel.noteBook, false, null)
                    .filterNot { it.isBlank() }
                val algorithmTags = existingTags.plus(tagId)
                // distinct keeps the first occurrence in order: existing IDs a and b plus tag b
                // give "a_b", and plus tag c give "a_b_c".
                val result = algorithmTags.distinct().joinToString("_")
                tagModel.noteBook = result
                activity.binder.tagLayoutView.startTagParse(activity)
            }
        }
    }
}
